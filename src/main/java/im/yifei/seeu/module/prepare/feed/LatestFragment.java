/*
 * Shows a paged list of all statuses. The cached first page appears first, and then a network
 * refresh starts. Each load starts a new thread that calls CloudApi2.getStatuses with the current
 * page and a cache policy. Refreshes and failures report through handler. A successful non-empty
 * load-more appends on the UI thread directly. Tapping an item opens the detail screen for a
 * result with request code 272.
 */
package im.yifei.seeu.module.prepare.feed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;

import im.yifei.seeu.R;
import im.yifei.seeu.app.LazyVisibleFragment;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.common.adapter.StatusesAdapter;
import im.yifei.seeu.module.statuses.activity.FriendsCircleDetailActivity;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class LatestFragment extends LazyVisibleFragment implements MocPullToRefreshLayout.OnRefreshListener {

	private PullableListView listView;
	private MocPullToRefreshLayout refreshLayout;
	StatusesAdapter statusesAdapter;
	ArrayList<StatusesInfor> statuses = new ArrayList<>();
	int page = 1;
	private Thread loadThread;

	/**
	 * Unlike AttentionFragment, codes 111 and 333 notify the adapter here, because the callback
	 * has already changed the list when the message is sent.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (refreshLayout != null) {
				switch (msg.what) {
					case 111://success when reload & refresh
						statusesAdapter.notifyDataSetChanged();
						refreshLayout.refreshFinish(0);
						listView.setSelection(0);
						break;
					case 222://fail when reload & refresh
						refreshLayout.refreshFinish(1);
						break;
					case 333://success when onLoadMore
						statusesAdapter.notifyDataSetChanged();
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

	private void initViews() {
		listView = (PullableListView) getView().findViewById(R.id.lv);
		refreshLayout = (MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view);
		statusesAdapter = new StatusesAdapter(getActivity());
		statusesAdapter.setStatuses(statuses);
		listView.setAdapter(statusesAdapter);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from statuses by the clicked position, so list rows must map
				// one to one onto that list.
				StatusesInfor infor = statuses.get(position);
				LogUtils.b(infor);
				String strPostId = "" + infor.isLiked();//liked
				//用intent传递的
				Intent changeToNext = new Intent(getActivity(), FriendsCircleDetailActivity.class);
				changeToNext.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				changeToNext.putExtra("liked", strPostId);
				changeToNext.putExtra("statusesInfor", infor);
				changeToNext.putExtra("isLike", infor.isLiked());
				changeToNext.putExtra("likeCount", infor.getLikeCount());
				startActivityForResult(changeToNext, 272);
				getActivity().overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
			}
		});
		// Fills the list from the cache first. autoRefresh then starts the visible refresh.
		loadStatuses(AVQuery.CachePolicy.CACHE_ONLY);
		refreshLayout.autoRefresh();
	}

	@Override
	protected void loadData() {
	}

	public void loadStatuses(final AVQuery.CachePolicy cachePolicy) {
		// Each call starts a new thread, and loadThread keeps a reference to the latest one only.
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				CloudApi2.getStatuses(page, cachePolicy, new ApiCallback<List<StatusesInfor>>() {
					@Override
					public void onError(AVException e) {
						String getStatuses = "获取动态錯誤返回";
						Analytics.trackError(getStatuses, e.getMessage() + "");
						//失败
						if (page > 1) {//上拉加载的
							// A failed load-more rolls page back so the next attempt repeats it.
							// For example, if page 3 fails, page returns to 2 and 444 is sent.
							page--;
							handler.sendEmptyMessage(444);
						} else
							handler.sendEmptyMessage(222);
					}

					@Override
					public void onSuccess(final List<StatusesInfor> list) {
						//成功
						if (page > 1) {//上拉加载
							if (list.size() > 0) {
								// Skipped if the fragment has lost its activity. Inside the task,
								// a null refreshLayout means onDestroy already ran.
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (refreshLayout == null) {
												return;
											}
											refreshLayout.loadMoreFinish(0);
											statuses.addAll(list);
											statusesAdapter.notifyDataSetChanged();
										}
									});
								}
							} else {
								//nothing、0个
								page--;
								handler.sendEmptyMessage(555);
							}
						} else {
							//刷新
							statuses.clear();
							statuses.addAll(list);
							handler.sendEmptyMessage(111);
						}
					}
				});
			}
		});
		loadThread.start();
	}

	@Override
	public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		// A refresh goes to the network only, while a load-more ignores the cache, so only the
		// first load in initViews reads cached data.
		loadStatuses(AVQuery.CachePolicy.NETWORK_ONLY);
	}

	@Override
	public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
		page++;
		loadStatuses(AVQuery.CachePolicy.IGNORE_CACHE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.latestfragment, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		loadThread = null;
		refreshLayout = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DynamicFragment.initialized) {
			// Consumes the shared DynamicFragment.initialized flag by starting a refresh and
			// clearing it.
			refreshLayout.autoRefresh();
			DynamicFragment.initialized = false;
		}
	}
}
