/*
 * Shows a paged list of statuses from the users the current user follows, with pull-to-refresh and
 * load-more. initViews runs from onActivityCreated, wires the list and calls checkAttention, which
 * sets hasFollowing asynchronously from the follow counts. loadStatuses makes a remote request
 * only while hasFollowing is true and otherwise reports a failure. Results go into the shared
 * statuses list, and result codes go through handler to end the refresh layout's animations.
 * onDestroy clears pending messages and nulls refreshLayout so that late messages are ignored.
 */
package im.yifei.seeu.module.prepare.feed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.LazyVisibleFragment;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.counter.Counts;
import im.yifei.seeu.module.common.adapter.StatusesAdapter;
import im.yifei.seeu.module.statuses.activity.FriendsCircleDetailActivity;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends LazyVisibleFragment implements MocPullToRefreshLayout.OnRefreshListener {

	private PullableListView listView;
	private MocPullToRefreshLayout refreshLayout;
	StatusesAdapter statusesAdapter;
	ArrayList<StatusesInfor> statuses = new ArrayList<>();
	int page = 1;
	private RelativeLayout attentionHint;

	/**
	 * Codes 111 and 222 end a refresh with success or failure, and 111 also scrolls to the top.
	 * Codes 333, 444 and 555 end a load-more with success, failure or no more data. The null check
	 * drops any message that arrives after onDestroy.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (refreshLayout != null) {
				switch (msg.what) {
					case 111://success when reload & refresh
						refreshLayout.refreshFinish(0);
						listView.setSelection(0);
						break;
					case 222://fail when reload & refresh
						refreshLayout.refreshFinish(1);
						break;
					case 333://success when onLoadMore
						refreshLayout.loadMoreFinish(0);
						break;
					case 444://fail when onLoadMore
						refreshLayout.loadMoreFinish(1);
						break;
					case 555://nothing when onLoadMore
						refreshLayout.loadMoreFinish(2);
						break;
				}
			}
			return false;
		}
	});
	/**
	 * Stays false until checkAttention's callback runs, so a load requested earlier reports
	 * failure.
	 */
	private boolean hasFollowing = false;

	private void initViews() {
		listView = (PullableListView) getView().findViewById(R.id.lv);
		refreshLayout = (MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view);
		attentionHint = (RelativeLayout) getView().findViewById(R.id.relativeAtttention);
		statusesAdapter = new StatusesAdapter(getActivity());
		statusesAdapter.setStatuses(statuses);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// strPostId holds the item's liked flag as text, such as "true", and is passed to
				// the detail screen along with the item.
				String strPostId = "" + ((StatusesInfor) parent.getAdapter().getItem(position)).isLiked();//liked
				FriendsCircleDetailActivity.launch(getActivity(), strPostId, ((StatusesInfor) parent.getAdapter().getItem(position)));
			}
		});
		listView.setAdapter(statusesAdapter);
		checkAttention();
	}

	private void checkAttention() {
		CloudApi2.getFollowCounts(User.getCurrentUser(), new ApiCallback<Counts>() {
			@Override
			public void onError(AVException e) {
				hasFollowing = false;
				attentionHint.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(Counts counts) {
				// A first count below 1 shows the hint and hides the whole refresh layout. An
				// error also shows the hint but leaves the layout visible.
				if (counts.first < 1) {
					hasFollowing = false;
					attentionHint.setVisibility(View.VISIBLE);
					if (refreshLayout != null) {
						refreshLayout.setVisibility(View.GONE);
					}
				} else {
					hasFollowing = true;
				}
			}
		});
	}

	private void reloadFromFirstPage() {
		page = 1;
		loadStatuses();
	}

	@Override
	protected void loadData() {
		refreshLayout.autoRefresh();
	}

	@Override
	public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		loadStatuses();
	}

	public void loadStatuses() {
		// onLoadMore has already advanced page, so each failure steps it back and a retry asks for
		// the same page. For example, if page 2 fails, page returns to 1 and 444 is sent.
		if (hasFollowing) {
			CloudApi2.getFolloweeStatuses(page, new ApiCallback<List<StatusesInfor>>() {
				@Override
				public void onError(AVException e) {
					//失败
					if (AttentionFragment.this.page > 1) {//上拉加载的
						--AttentionFragment.this.page;
						handler.sendEmptyMessage(444);
					} else
						handler.sendEmptyMessage(222);
				}

				@Override
				public void onSuccess(List<StatusesInfor> list) {
					//成功
					if (page > 1) {//上拉加载
						if (list.size() > 0) {
							handler.sendEmptyMessage(333);
						} else {
							//nothing、0个
							--AttentionFragment.this.page;
							handler.sendEmptyMessage(555);
						}
					} else {
						//刷新
						statuses.clear();
						handler.sendEmptyMessage(111);
					}
					Analytics.trackError("获取所有动态", "" + list);
					// Reached on every success, including an empty load-more page, which adds
					// nothing.
					statuses.addAll(list);
					statusesAdapter.setStatuses(statuses);
					statusesAdapter.notifyDataSetChanged();
				}
			});
		} else if (page > 1) {
			--page;
			handler.sendEmptyMessage(444);
		} else {
			handler.sendEmptyMessage(222);
		}

	}

	@Override
	public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
		page++;
		loadStatuses();
		String pullUpToRefresh = "上啦加载";
		Analytics.trackError(pullUpToRefresh, pullUpToRefresh);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.attentionfragment, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping queued messages and nulling refreshLayout makes any later callback's message a
		// no-op.
		handler.removeCallbacksAndMessages(null);
		refreshLayout = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// DynamicFragment.initialized is a shared static flag. Whichever of this fragment and
		// LatestFragment resumes first after it is set reloads and clears it, so the other one
		// skips.
		if (DynamicFragment.initialized) {
			reloadFromFirstPage();
			DynamicFragment.initialized = false;
		}
	}
}
