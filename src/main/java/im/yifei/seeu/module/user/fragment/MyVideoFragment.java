/*
 * Shows a user's short videos in a pull-to-refresh grid, fetched 20 per page through
 * SeeUApiGet.getSomeOneShortVideo for the User held by the hosting MyUserInfoActivity. Replies
 * pass through dealWithResults, which fills videoList, toggles the empty placeholder and sets
 * lastPage. A pull-down reloads page 1, and a pull-up asks for the next page only while one is
 * known to exist. Every finished request posts a code to handler, which ends the refresh or
 * load-more gesture. Tapping a cell opens the player for that video.
 */
package im.yifei.seeu.module.user.fragment;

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

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.DelayFragment;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.module.user.activity.MyUserInfoActivity;
import im.yifei.seeu.module.user.adapter.VideoAdapter;
import im.yifei.seeu.module.video.PlayVideoActivity;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.AttachUtil;
import im.yifei.seeu.utils.NotificationsUtil;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.MyPullableGridView;

import java.util.ArrayList;
import java.util.List;

public class MyVideoFragment extends DelayFragment implements AbsListView.OnScrollListener, MocPullToRefreshLayout.OnRefreshListener {

    private MyPullableGridView pgv;
    private VideoAdapter adapter;
    /**
     * The adapter shares this list and it is changed in place, so notifyDataSetChanged follows
     * each change in dealWithResults.
     */
    private ArrayList<Video> videoList = new ArrayList<>();
    private MocPullToRefreshLayout ptrl;
    private RelativeLayout relativeVideo;
    private TextView tv;
    private TextView loadstate_tv;
    private RelativeLayout loadmore_view;
    private Animation animation;
    private ProgressBar progressBar;
    /**
     * Makes startAnimation fade the progress bar out only once, on the first successful result.
     */
    private boolean isFirstLoad = true;
    /**
     * Read from the "isFirst" argument. True loads in onActivityCreated; false leaves loading to
     * handle().
     */
    private boolean isFirst=false;
    int page = 1;

    /**
     * Highest page a pull-up may request. It goes one past the current page only after a full page
     * of 20.
     */
    int lastPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no container is used to resolve the root's layout
        // params.
        return inflater.inflate(R.layout.fragment_personal_video, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must not be null here. A missing key reads as false.
        isFirst=getArguments().getBoolean("isFirst");
        initView();
        if (isFirst){
            initEvents();
        }
    }

    private void initEvents() {
        tv.setText("Ta还没有上传视频!");
        // Requests page 1 directly, without touching the page field.
        getVideoTask(1);
        pgv.setOnScrollListener(this);
        pgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter at the tapped position and handed to
                // PlayVideoActivity.launch.
                Video video = (Video) parent.getAdapter().getItem(position);
                LogUtils.e(video);
                PlayVideoActivity.launch(getActivity(),video);
            }
        });
        adapter = new VideoAdapter(getActivity(), videoList,false,true);
        pgv.setAdapter(adapter);
    }

    private void dealWithResults(List<Video> videos, int pageNum) {
        startAnimation();
        // An empty first page shows the placeholder and hides the refresh layout.
        if (videos.size() == 0 && pageNum == 1) {
            relativeVideo.setVisibility(View.VISIBLE);
            ptrl.setVisibility(View.GONE);
        } else {
            relativeVideo.setVisibility(View.GONE);
            ptrl.setVisibility(View.VISIBLE);
            loadmore_view.setVisibility(View.VISIBLE);
            // Fewer than 20 items marks the last page, so the load-more footer is hidden.
            if (videos.size() < 20) {
                loadmore_view.setVisibility(View.GONE);
            }
        }
        // Appended pages fade in reverse order and end the load-more gesture. Page 1 fades in
        // normal order, ends the pull-down and replaces the list.
        if (pageNum > 1) {
            pgv.setLayoutAnimation(getAnimationController(false));
            handler.sendEmptyMessage(333);
        } else {
            handler.sendEmptyMessage(111);
            pgv.setLayoutAnimation(getAnimationController(true));
            videoList.clear();
        }
        videoList.addAll(videos);
        // For example, 20 videos on page 2 give lastPage 3. Then 0 videos on page 3 leave lastPage
        // at 3 and the list unchanged, and the grid stays visible because pageNum is not 1.
        lastPage = videos.size() < 20 ? pageNum : pageNum + 1;
        adapter.notifyDataSetChanged();
        // Jumps to the first item of the new page, such as position 20 for page 2.
        pgv.setSelection((pageNum - 1) * 20);
    }

    @SuppressWarnings("all")
    private void initView() {
        pgv = (MyPullableGridView) getView().findViewById(R.id.gv);
        ptrl = ((MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);
        relativeVideo = (RelativeLayout) getView().findViewById(R.id.relativeVideo);
        tv = (TextView) getView().findViewById(R.id.tab_video);
        loadstate_tv = ((TextView) getView().findViewById(R.id.loadstate_tv));
        loadmore_view = ((RelativeLayout) getView().findViewById(R.id.loadmore_view));
        loadstate_tv.setTextColor(Color.WHITE);
        loadmore_view.setVisibility(View.GONE);
        progressBar = ((ProgressBar) getView().findViewById(R.id.progressBar));
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_normal_out_to_top);
    }

    public void getVideoTask(final int pageNum) {
        //请求
        User user=((MyUserInfoActivity)getActivity()).user;
        SeeUApiGet.getSomeOneShortVideo(user, pageNum, new AVOnApiCallBackListener<List<Video>>() {
            @Override
            public void onResponse(List<Video> result) {
                // Empties the list for page 1 before dealWithResults, which clears it again for
                // page 1.
                if (pageNum==1){
                    videoList.clear();
                }
                dealWithResults(result, pageNum);
            }

            @Override
            public void onError(AVException error) {
                LogUtils.e(error);
                // On error the progress bar is hidden at once rather than faded. The list and
                // placeholder are left as they were, and no notice is shown.
                progressBar.setVisibility(View.GONE);
                // Code 444 ends a failed load-more; code 222 ends a failed pull-down.
                handler.sendEmptyMessage(pageNum > 1 ? 444 : 222);
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // On every scroll state change, posts the result of AttachUtil.isAdapterViewAttach for
        // this grid to the default EventBus.
        EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
    }

    /**
     * 下拉刷新
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        // Restarts paging so the reply replaces videoList instead of appending to it.
        page = 1;
        getVideoTask(page);
    }

    /**
     * 上拉加载
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // page is below lastPage only after a full page. Otherwise no request is sent: the footer
        // ends as failed and a short notice appears.
        if (page < lastPage) {
            page++;
            getVideoTask(page);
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
            // ptrl is assigned in initView. Until then a message does nothing instead of throwing.
            if (ptrl != null) {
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
     * Fades each grid child in over 800 ms. With a delay of 0.5, each next child starts 400 ms
     * after the one before, counted from the last child when the order is reversed.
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
        // The end listener is attached just after the start and hides the bar once the fade is
        // over. Later results skip this block.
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
