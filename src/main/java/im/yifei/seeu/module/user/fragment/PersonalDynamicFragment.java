/*
 * Shows the current user's statuses as a paged list with pull-to-refresh. A load can start in four
 * ways: from the DelayFragment hook handle(), from a pull-down (page 1), from a pull-up (the next
 * page), or from onResume when the static ifRreash flag is set. Each load goes through
 * getAllStatuses. Its callback replaces statuesInforList on page 1 or appends to it on later
 * pages, then hands the list to the adapter. It also posts a code to the handler, which ends the
 * refresh or load-more state of the pull layout. initView binds the views in onActivityCreated,
 * and initEvents uses them. onDestroy nulls ptrl so that late replies return before touching
 * views.
 */
package im.yifei.seeu.module.user.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.DelayFragment;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.module.common.adapter.WeChatAdapter;
import im.yifei.seeu.module.statuses.activity.FriendsCircleDetailActivity;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.AttachUtil;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.MyPullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人动态
 */
public class PersonalDynamicFragment extends DelayFragment implements AbsListView.OnScrollListener, MocPullToRefreshLayout.OnRefreshListener {
	/**
	 * Static, so code outside the fragment can ask for a reload on the next onResume. onResume
	 * clears it after reloading page 1.
	 */
	public static boolean ifRreash = false;

	private MyPullableListView plv;
	private MocPullToRefreshLayout ptrl;
	private WeChatAdapter mWeChatAdapter;
	private RelativeLayout relativeDynamic;
	private ProgressBar progressBar;
	private Animation animation;
	/**
	 * Stays true until the first reply or error, so the progress bar's exit animation plays only
	 * once.
	 */
	private boolean isFirstLoad = true;
	/**
	 * The backing list handed to the adapter through setData. Page 1 clears it and later pages
	 * append to it.
	 */
	ArrayList<StatusesInfor> statuesInforList = new ArrayList<>();
	/**
	 * page is the last page requested, and lastPage is the highest page onLoadMore may request.
	 */
	int page = 1;
	int lastPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_dynamic, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cleared whenever the view is rebuilt, so only a request made after this point triggers
		// the reload in onResume.
		ifRreash = false;
		initView();
	}

	private void initView() {
		plv = (MyPullableListView) getView().findViewById(R.id.lv);
		ptrl = (MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		relativeDynamic = (RelativeLayout) getView().findViewById(R.id.relativeDynamic);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_normal_out_to_top);
	}

	private void initEvents() {
		mWeChatAdapter = new WeChatAdapter(getActivity());
		plv.setAdapter(mWeChatAdapter);
		// The first load always asks for page 1 of the current user, which matches the initial
		// page value of 1.
		getAllStatuses(User.getCurrentUser().getObjectId(), 1);
		plv.setOnScrollListener(this);
		plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String.valueOf(id);
				FriendsCircleDetailActivity.launch(getActivity(), "", (StatusesInfor) parent.getAdapter().getItem(position));
			}
		});
	}

	/**
	 * Maps the loaders' codes to the pull layout. 111 and 222 end a refresh with state 0 or 1.
	 * 333, 444 and 555 end a load-more with state 0, 1 or 2.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 111:
					ptrl.refreshFinish(0);
					// 设置滑动时的默认位置
					plv.setSelection(0);
					break;
				case 222:
					ptrl.refreshFinish(1);
					break;
				case 333:
					ptrl.loadmoreFinish(0);
					// Pages appended by load-more get the reverse-order fade.
					plv.setLayoutAnimation(getAnimationController(false));
					break;
				case 444:
					ptrl.loadmoreFinish(1);
					break;
				case 555:
					ptrl.loadmoreFinish(2);
					break;
			}
			return false;
		}
	});

	/**
	 * 获取所有动态
	 */
	public void getAllStatuses(String userId, final int page) {
		SeeUApiGet.getOneUserAllStatuses(page, userId, new AVOnApiCallBackListener<List<StatusesInfor>>() {
			@Override
			public void onResponse(List<StatusesInfor> result) {
				// onDestroy nulls ptrl, so a reply that arrives after destruction touches no
				// views.
				if (ptrl == null) {
					return;
				}
				startAnimation();
				if (result.size() > 0) {
					// Any non-empty response sets lastPage to the next page, and onLoadMore
					// compares page against it.
					lastPage = page + 1;
					relativeDynamic.setVisibility(View.GONE);
					ptrl.setVisibility(View.VISIBLE);
				} else if (page == 1) {
					relativeDynamic.setVisibility(View.VISIBLE);
					ptrl.setVisibility(View.GONE);
				}
				if (page > 1) {
					handler.sendEmptyMessage(333);
				} else {
					handler.sendEmptyMessage(111);
					// Clearing before addAll makes a refresh replace the list rather than
					// duplicate it.
					statuesInforList.clear();
				}
				statuesInforList.addAll(result);
				mWeChatAdapter.setData(statuesInforList);
				mWeChatAdapter.notifyDataSetChanged();
				plv.setLayoutAnimation(getAnimationController(true));
				// Registered again on every reply. When the adapter reports an empty list, the
				// placeholder replaces the list.
				mWeChatAdapter.setOnListSizeIsZeroListener(new WeChatAdapter.onListSizeIsZeroListener() {
					@Override
					public void onListSizeIsZero() {
						relativeDynamic.setVisibility(View.VISIBLE);
						ptrl.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onError(AVException error) {
				if (ptrl == null) {
					return;
				}
				startAnimation();
				AppLog.e("获取动态失败", "" + error.getMessage());
				// The catch prints the trace and shows the placeholder. A failed later page sends
				// 444, and a failed first page sends 222.
				try {
					throw error;
				} catch (AVException e) {
					e.printStackTrace();
					relativeDynamic.setVisibility(View.VISIBLE);
					ptrl.setVisibility(View.GONE);
					if (page > 1) {
						handler.sendEmptyMessage(444);
					} else {
						handler.sendEmptyMessage(222);
					}
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Posts the list's attach state to EventBus subscribers on each change of scroll state.
		EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ifRreash) {
			getAllStatuses(User.getCurrentUser().getObjectId(), 1);
			ifRreash = false;
		}
	}

	@Override
	public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
		// A pull-down always restarts at page 1. lastPage keeps its value until a non-empty reply
		// raises it.
		page = 1;
		getAllStatuses(User.getCurrentUser().getObjectId(), page);
	}

	@Override
	public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
		// Example: page 1 returned items, so lastPage is 2 and a pull-up loads page 2. If page 2
		// is empty, lastPage stays 2, and the next pull-up only sends 555.
		if (page < lastPage) {
			page++;
			getAllStatuses(User.getCurrentUser().getObjectId(), page);
			AppLog.e("上啦加载", "上啦加载");
		} else {
			handler.sendEmptyMessage(555);
		}
	}

	@Override
	protected void handle() {
		initEvents();
	}

	/**
	 * Fades each child in over 1000 ms, starting each one half a duration (500 ms) after the
	 * previous one. isNormal picks first-to-last or last-to-first order.
	 */
	protected LayoutAnimationController getAnimationController(boolean isNormal) {
		int duration = 1000;
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		LayoutAnimationController controller = new LayoutAnimationController(animation, 0.5f);
		if (isNormal) {
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		} else {
			controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
		}
		return controller;
	}

	/**
	 * Only the first call plays the exit animation, and its listener hides the progress bar when
	 * the animation ends.
	 */
	private void startAnimation() {
		if (isFirstLoad) {
			progressBar.startAnimation(animation);
			isFirstLoad = false;
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ptrl = null;
	}
}
