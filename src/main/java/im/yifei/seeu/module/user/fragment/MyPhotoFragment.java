/*
 * Shows a user's photos in a pull-to-refresh grid, fetched 20 per page from SeeUApiGet for the
 * user id held by the hosting MyUserInfoActivity. initEvents sends the first request and binds the
 * adapter to photoList. Each reply goes to dealWithResults, or to the error callback, and these
 * update photoList, the empty placeholder and the lastPage bound. A pull-down resets page to 1,
 * and a pull-up advances it while page is below lastPage. Each gesture ends with a code posted to
 * handler, which tells the refresh layout whether it succeeded or failed.
 */
package im.yifei.seeu.module.user.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import com.avos.avoscloud.AVException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.DelayFragment;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.module.common.activity.PhotoViewActivity;
import im.yifei.seeu.module.common.adapter.PhotoAdapter;
import im.yifei.seeu.module.user.activity.MyUserInfoActivity;
import im.yifei.seeu.module.user.model.Photo;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.AttachUtil;
import im.yifei.seeu.utils.NotificationsUtil;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.MyPullableGridView;

import java.util.ArrayList;

public class MyPhotoFragment extends DelayFragment implements AbsListView.OnScrollListener, MocPullToRefreshLayout.OnRefreshListener {
    private MyPullableGridView pgv;
    private PhotoAdapter adapter;
    /**
     * The adapter shares this list and the photo viewer receives it whole. It is changed in place,
     * so notifyDataSetChanged must follow each change.
     */
    private ArrayList<Photo> photoList = new ArrayList<>();
    private MocPullToRefreshLayout ptrl;
    private RelativeLayout relativePhoto;
    private TextView tv;
    private TextView loadstate_tv;
    private RelativeLayout loadmore_view;
    private Animation animation;
    private ProgressBar progressBar;
    /**
     * Makes startAnimation fade the progress bar out only once, on the first result or error.
     */
    private boolean isFirstLoad = true;
    /**
     * Read from the "isFirst" argument. True starts loading in onActivityCreated; false leaves it
     * to handle().
     */
    private boolean isFirst=false;
    /**
     * The page last requested, starting at 1.
     */
    int page = 1;


    /**
     * Highest page a pull-up may request. dealWithResults sets it one past the current page only
     * when that page came back full.
     */
    int lastPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no container is used to resolve the root's layout
        // params.
        return inflater.inflate(R.layout.fragment_personal_photo, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must not be null here. A missing "isFirst" key reads as false.
        isFirst=getArguments().getBoolean("isFirst");
        initView();
        if (isFirst){
            initEvents();
        }
    }

    private void initEvents() {
        tv.setText("Ta还没有上传图片!");
        // The cast requires the host activity to be MyUserInfoActivity.
        getPhotoTask(((MyUserInfoActivity) getActivity()).userId, page);
        pgv.setOnScrollListener(this);
        pgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                intent.putExtra("POSITION", position);
                // Passes the whole loaded list with the tapped position, so the viewer can page
                // through every photo loaded so far.
                intent.putExtra("IMAGES", photoList);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoom_out, 0);
            }
        });
        adapter = new PhotoAdapter(getActivity(), photoList, false);
        pgv.setAdapter(adapter);
    }

    private void dealWithResults(ArrayList<Photo> photos, int pageNum) {
        startAnimation();
        // An empty first page shows the placeholder and hides the whole refresh layout.
        if (photos.size() == 0 && pageNum == 1) {
            relativePhoto.setVisibility(View.VISIBLE);
            ptrl.setVisibility(View.GONE);
        } else {
            relativePhoto.setVisibility(View.GONE);
            ptrl.setVisibility(View.VISIBLE);
            loadmore_view.setVisibility(View.VISIBLE);
            // Fewer than 20 items marks the last page, so the load-more footer is hidden.
            if (photos.size() < 20) {
                loadmore_view.setVisibility(View.GONE);
            }
        }
        // An appended page fades in reverse order and ends the load-more gesture. Page 1 fades in
        // normal order, ends the pull-down and replaces the list instead of appending to it.
        if (pageNum > 1) {
            pgv.setLayoutAnimation(getAnimationController(false));
            handler.sendEmptyMessage(333);
        } else {
            handler.sendEmptyMessage(111);
            pgv.setLayoutAnimation(getAnimationController(true));
            photoList.clear();
            photoList.clear();
        }
        photoList.addAll(photos);
        // For example, 20 photos on page 1 give lastPage 2, so a pull-up may fetch page 2. Then 7
        // photos on page 2 leave lastPage at 2, so the next pull-up takes the "no more data"
        // branch.
        lastPage = photos.size() < 20 ? pageNum : pageNum + 1;
        adapter.notifyDataSetChanged();
        // Jumps to the first item of the page just added, such as position 40 for page 3, or to
        // the top for page 1.
        pgv.setSelection((pageNum - 1) * 20);
    }

    @SuppressWarnings("all")
    private void initView() {
        // getView only returns the layout after onCreateView, which is why these lookups run from
        // onActivityCreated.
        pgv = (MyPullableGridView) getView().findViewById(R.id.gv);
        ptrl = ((MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);
        relativePhoto = (RelativeLayout) getView().findViewById(R.id.relativePhoto);
        tv = (TextView) getView().findViewById(R.id.tab_video);
        loadstate_tv = ((TextView) getView().findViewById(R.id.loadstate_tv));
        loadmore_view = ((RelativeLayout) getView().findViewById(R.id.loadmore_view));
        loadstate_tv.setTextColor(Color.WHITE);
        loadmore_view.setVisibility(View.GONE);
        progressBar = ((ProgressBar) getView().findViewById(R.id.progressBar));
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_normal_out_to_top);
    }

    /**
     * pageNum is captured so the callback can tell a page-1 reload from a load-more.
     */
    public void getPhotoTask(String user_id, final int pageNum) {
        //请求
        SeeUApiGet.getPhotoTask(user_id, pageNum, new AVOnApiCallBackListener<ArrayList<Photo>>() {
            @Override
            public void onResponse(ArrayList<Photo> result) {
                dealWithResults(result, pageNum);
            }

            @Override
            public void onError(AVException error) {
                // The progress bar is dismissed on failure too. An error shows the placeholder
                // only while no photo is loaded.
                startAnimation();
                if (photoList.isEmpty()) {
                    relativePhoto.setVisibility(View.VISIBLE);
                }
                // A failed load-more ends the footer with code 444; a failed page 1 ends the
                // pull-down with 222.
                if (pageNum > 1) {
                    handler.sendEmptyMessage(444);
                } else {
                    handler.sendEmptyMessage(222);
                }
                NotificationsUtil.newShow(error);
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // On every scroll state change, posts the result of AttachUtil.isAdapterViewAttach for
        // this grid to the default EventBus for its subscribers.
        EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
    }
    /**
     * 下拉刷新
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        // Restarts paging. Because pageNum is 1, dealWithResults replaces photoList rather than
        // appending to it.
        page = 1;
        getPhotoTask(((MyUserInfoActivity) getActivity()).userId, page);
    }

    /**
     * 上拉加载
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // page is below lastPage only when the last reply was a full page. Otherwise no request is
        // sent: the footer ends as failed and a short notice appears.
        if (page < lastPage) {
            page++;
            getPhotoTask(((MyUserInfoActivity) getActivity()).userId, page);
            AppLog.e("上啦加载", "上啦加载");
        } else {
            handler.sendEmptyMessage(444);
            NotificationsUtil.showShort(getActivity(), "没有更多数据了");
        }

    }
    /**
     * 结束下拉刷新或上拉加载
     */
    @SuppressWarnings("all")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The codes come from dealWithResults, the error callback and onLoadMore. The 0 or 1
            // passed on marks success or failure to the refresh layout.
            switch (msg.what) {
                case 111://刷新成功
                    ptrl.refreshFinish(0);
                    break;
                case 222://刷新失败
                    ptrl.refreshFinish(1);
                    break;
                case 333://加载成功
                    ptrl.loadmoreFinish(0);
                    break;
                case 444://加载失败
                    ptrl.loadmoreFinish(1);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void handle() {
        // Runs the deferred initEvents for a fragment that did not load in onActivityCreated.
        if (!isFirst){
            initEvents();
        }
    }

    /**
     * Fades each grid child from transparent to opaque over 800 ms. A delay of 0.5 starts each
     * next child 400 ms (half of 800) after the one before. ORDER_REVERSE begins from the last
     * child.
     */
    protected LayoutAnimationController getAnimationController(boolean isNormal) {
        int duration = 800;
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
     * 开启进度条动画
     */
    private void startAnimation() {
        // The listener is attached just after the start, before the fade can end, and hides the
        // bar once the fade is over.
        if (isFirstLoad) {
            progressBar.startAnimation(animation);
            isFirstLoad = false;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
