/*
 * Shows the current user's photos in a paged grid with pull-to-refresh. initEvents, run from the
 * DelayFragment hook handle(), builds a PhotoAdapter over the shared photoList. It then requests
 * the total photo count and page 1 at the same time. The count sets lastPage, which limits pull-up
 * paging in onLoadMore. getPhotoTask replaces the list on page 1 and appends on later pages, and
 * the handler turns its codes into refresh or load-more finishes. setEditFlag switches edit mode,
 * addUserImage puts new photos at the front, and onDestroy nulls ptrl so the success callback and
 * the handler skip view work afterwards.
 */
package im.yifei.seeu.module.user.fragment;

import android.content.Intent;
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
import com.avos.avoscloud.AVUser;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.DelayFragment;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.module.common.activity.PhotoViewActivity;
import im.yifei.seeu.module.common.adapter.PhotoAdapter;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.AttachUtil;
import im.yifei.seeu.utils.NotificationsUtil;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.MyPullableGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人相册
 */
public class PersonalPhotoFragment extends DelayFragment implements AbsListView.OnScrollListener, MocPullToRefreshLayout.OnRefreshListener {
	private PhotoAdapter adapter;
	private MyPullableGridView pgv;
	/**
	 * The adapter and the click listener share this list by reference, so changing it in place and
	 * calling notifyDataSetChanged updates the grid.
	 */
	private ArrayList<Photo> photoList = new ArrayList<>();
	/**
	 * Passed to the adapter when it is created. setEditFlag keeps the adapter in step afterwards.
	 */
	private boolean flagEdit = false;
	private MocPullToRefreshLayout ptrl;
	private RelativeLayout relativePhoto;
	private ProgressBar progressBar;
	private Animation animation;
	private boolean isFirstLoad = true;
	/**
	 * lastPage stays 1 until the count arrives. The count then sets it, or a count error sets it
	 * to -1, which blocks every pull-up.
	 */
	int page = 1;
	int lastPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_photo, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		pgv = (MyPullableGridView) getView().findViewById(R.id.gv);
		ptrl = (MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		relativePhoto = (RelativeLayout) getView().findViewById(R.id.relativePhoto);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_normal_out_to_top);
	}

	private void initEvents() {
		adapter = new PhotoAdapter(getActivity(), photoList, flagEdit);
		adapter.setOnListSizeIsZeroListener(new PhotoAdapter.onListSizeIsZeroListener() {
			@Override
			public void onListSizeIsZero() {
				relativePhoto.setVisibility(View.VISIBLE);
			}
		});
		pgv.setAdapter(adapter);
		pgv.setOnScrollListener(this);
		pgv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Photos still flagged as uploading do not open the viewer.
				if (photoList.get(position).uploadFlag) {
					return;
				}
				Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
				intent.putExtra("POSITION", position);
				// The viewer receives the whole list and the tapped index.
				intent.putExtra("IMAGES", photoList);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.zoom_out, 0);
			}
		});
		// The two requests run independently. Until the count returns, lastPage is 1, so a pull-up
		// reports no more data.
		getPhotoPage();
		getPhotoTask(page);
	}

	private void getPhotoPage() {
		SeeUApiGet.getPhoteCount(AVUser.getCurrentUser().getObjectId(), new AVOnApiCallBackListener<Integer>() {
			@Override
			public void onResponse(Integer cont) {
				AppLog.e("cont", cont + "--");
				// Rounds up to pages of 20. For 45 photos, 45/20 is 2 with a remainder, so there
				// are 3 pages; 40 photos give exactly 2. A count of 0 leaves lastPage unchanged.
				if (cont > 0) {
					if (cont % 20 == 0) {
						lastPage = cont / 20;
					} else {
						lastPage = (cont / 20) + 1;
					}
				}
			}

			@Override
			public void onError(AVException error) {
				lastPage = -1;
			}
		});
	}

	public void getPhotoTask(final int page) {
		SeeUApiGet.getPhotoTask(AVUser.getCurrentUser().getObjectId(), page, new AVOnApiCallBackListener<ArrayList<Photo>>() {
			@Override
			public void onResponse(ArrayList<Photo> result) {
				startAnimation();
				if (ptrl == null) {
					return;
				}
				// Only an empty first page shows the placeholder; every other reply shows the
				// grid.
				if (result.size() == 0 && page == 1) {
					relativePhoto.setVisibility(View.VISIBLE);
					ptrl.setVisibility(View.GONE);
				} else {
					relativePhoto.setVisibility(View.GONE);
					ptrl.setVisibility(View.VISIBLE);
				}
				if (page > 1) {
					handler.sendEmptyMessage(333);
					photoList.addAll(result);
					// Appended pages get no layout animation; only a refreshed first page fades
					// in.
					pgv.setLayoutAnimation(null);
				} else {
					handler.sendEmptyMessage(111);
					photoList.clear();
					photoList.addAll(result);
					pgv.setLayoutAnimation(getAnimationController(true));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(AVException error) {
				startAnimation();
				// A failed load shows the placeholder only when the grid holds nothing yet.
				if (photoList.isEmpty()) {
					relativePhoto.setVisibility(View.VISIBLE);
				}
				if (page > 1) {
					handler.sendEmptyMessage(444);
				} else {
					handler.sendEmptyMessage(222);
				}
			}
		});
	}

	/**
	 * 111 and 222 end a refresh with state 0 or 1, and 333 and 444 end a load-more with state 0 or
	 * 1. Messages that arrive after onDestroy are dropped.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (ptrl == null) {
				return false;
			}
			switch (msg.what) {
				case 111:
					ptrl.refreshFinish(0);
					break;
				case 222:
					ptrl.refreshFinish(1);
					break;
				case 333:
					ptrl.loadmoreFinish(0);
					break;
				case 444:
					ptrl.loadmoreFinish(1);
					break;
			}
			return false;
		}
	});

	/**
	 * 设置编辑状态
	 *
	 * @param edit 是否处于编辑状态
	 */
	public void setEditFlag(boolean edit) {
		// Only a real change reaches the adapter, and only after initEvents has created it. Before
		// that, the value is just stored for the adapter's constructor.
		if (edit != flagEdit) {
			flagEdit = edit;
			if (adapter != null) {
				adapter.setAppearFlag(flagEdit);
				adapter.notifyDataSetChanged();
			}
		}
		flagEdit = edit;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Posts the grid's attach state to EventBus on every scroll callback, not only on changes
		// of scroll state.
		EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
	}

	@Override
	public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		getPhotoTask(page);
	}

	@Override
	public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
		// Example: 45 photos give lastPage 3, so pull-ups load pages 2 and 3. A fourth pull-up
		// ends the load-more with state 1 and shows a short notice that there is no more data.
		if (page < lastPage) {
			page++;
			getPhotoTask(page);
			AppLog.e("上啦加载", "上啦加载");
		} else {
			handler.sendEmptyMessage(444);
			NotificationsUtil.showShort(getActivity(), "没有更多数据了");
		}
	}

	@Override
	protected void handle() {
		initEvents();
	}

	protected LayoutAnimationController getAnimationController(boolean ifNormal) {
		// Each cell fades in over 500 ms, and the next cell starts 0.4 of that duration (200 ms)
		// later. ifNormal chooses forward or reverse order.
		int duration = 500;
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		LayoutAnimationController controller = new LayoutAnimationController(animation, 0.4f);
		if (ifNormal) {
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		} else {
			controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
		}
		return controller;
	}

	private void startAnimation() {
		// Plays the exit animation only on the first reply or error, and its listener hides the
		// progress bar at the end.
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

	/**
	 * Needs initEvents to have run, because it uses the adapter created there. The placeholder and
	 * the pull layout are touched only if they exist.
	 */
	public void addUserImage(List<Photo> image) {
		if (relativePhoto != null)
			relativePhoto.setVisibility(View.GONE);
		if (ptrl != null)
			ptrl.setVisibility(View.VISIBLE);
		// Inserting from the last item backwards at index 0 keeps the given order at the top. For
		// [a, b], b is inserted first and then a ahead of it, giving a, b, then the older photos.
		for (int i = image.size() - 1; i >= 0; i--) {
			photoList.add(0, image.get(i));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ptrl = null;
	}

}
