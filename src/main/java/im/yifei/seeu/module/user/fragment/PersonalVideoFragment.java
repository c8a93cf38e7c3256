/*
 * Lists the current user's short videos in a pull-to-refresh grid, one server page at a time, and
 * shows upload progress on the first cell. Setup runs in order: onCreateView registers on
 * EventBus, onActivityCreated finds the views, and handle() builds the adapter and starts the
 * first fetch. getVideoTask reads the shared page counter; the response turns each map into a
 * Video, then replaces or extends videoList and tells the refresh layout through the handler
 * messages that loading has finished. Upload events and addUserImage work on index 0 of videoList
 * and on a desc TextView found in the first grid child.
 */
package im.yifei.seeu.module.user.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.app.DelayFragment;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.bean.VideoUploadEvent;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.module.user.adapter.VideoAdapter;
import im.yifei.seeu.module.video.PlayVideoActivity;
import im.yifei.seeu.module.video.model.Video;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.AttachUtil;
import im.yifei.seeu.utils.NotificationsUtil;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.MyPullableGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalVideoFragment extends DelayFragment implements AbsListView.OnScrollListener, MocPullToRefreshLayout.OnRefreshListener {


    /*该类中要用到的View*/
    private MyPullableGridView pgv;
    /**
     * Shared by the adapter and every response; page 1 replaces its contents and later pages
     * append to it.
     */
    private ArrayList<Video> videoList = new ArrayList<Video>();
    private VideoAdapter adapter;
    //缺省时屏幕中央显示的imageview
    private RelativeLayout relativeVideo;
    private MocPullToRefreshLayout ptrl;
    /**
     * Stored before the adapter exists, then passed to the VideoAdapter constructor in initEvents.
     */
    private boolean flagEdit = false;

    private ProgressBar progressBar;
    private Animation animation;
    /**
     * Makes startAnimation play the progress bar's exit animation only once per fragment instance.
     */
    private boolean isFirstLoad = true;

    /**
     * One-based page sent to the server; onRefresh and refresh set it to 1, onLoadMore raises it,
     * and onError lowers it after a failed load-more.
     */
    int page = 1;


    private TextView textView;
    /**
     * Set by the first upload event that arrives before textView exists, so later such events do
     * not insert the video again.
     */
    private boolean flag;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Registering here lets onEventMainThread receive VideoUploadEvent; onDestroy unregisters.
        return inflater.inflate(R.layout.fragment_personal_video, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        pgv = (MyPullableGridView) getView().findViewById(R.id.gv);
        ptrl = ((MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);

        relativeVideo = (RelativeLayout) getView().findViewById(R.id.relativeVideo);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_normal_out_to_top);
    }

    private void initEvents() {
        // The adapter is built here, not in initView, so adapter stays null until handle() runs
        // and setEditFlag only stores the flag until then.
        adapter = new VideoAdapter(getActivity(), videoList, flagEdit);
        pgv.setAdapter(adapter);
        pgv.setOnScrollListener(this);
        pgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Only videos whose getHasUp() is true open the player; taps on other cells do
                // nothing.
                if (((VideoAdapter) arg0.getAdapter()).getItem(position).getHasUp()) {
                    PlayVideoActivity.start(getActivity(), ((VideoAdapter) arg0.getAdapter()).getItem(position));
                }
            }
        });
        // Hides only the grid, while an empty first page in getVideoTask hides the whole refresh
        // layout.
        adapter.setOnListSizeIsZeroListener(new VideoAdapter.onListSizeIsZeroListener() {
            @Override
            public void onListSizeIsZero() {
                relativeVideo.setVisibility(View.VISIBLE);
                pgv.setVisibility(View.INVISIBLE);
            }
        });

        getVideoTask();
    }

    private void getVideoTask() {
        startAnimation();
        SeeUApiGet.GetShortVideoList(AVUser.getCurrentUser().getObjectId(), page, new AVOnApiCallBackListener<ArrayList<HashMap>>() {
            @Override
            public void onResponse(ArrayList<HashMap> result) {
                // ptrl is nulled in onDestroy, so a response that arrives after the fragment is
                // destroyed is dropped before it touches any view.
                if (ptrl == null) {
                    return;
                }
                LogUtils.e(result);
                ArrayList<Video> resultList = new ArrayList<Video>(); //解析到的以Video返回的数据

                for (int i = 0; i < result.size(); i++) {
                    Video video = new Video();
                    // Fills a fresh Video from the raw map, and the next line attaches the current
                    // user under "user".
                    AVUtils.copyPropertiesFromMapToAVObject(result.get(i), video);
                    video.put("user", User.getCurrentUser());
                    resultList.add(video);
                }


                // An empty first page shows the placeholder and hides the whole refresh layout.
                if (result.size() == (0) && page == 1) {
                    relativeVideo.setVisibility(View.VISIBLE);
                    ptrl.setVisibility(View.INVISIBLE);
                } else {
                    relativeVideo.setVisibility(View.INVISIBLE);
                    ptrl.setVisibility(View.VISIBLE);
                }

                // Example: a refresh sets page to 1, so the list is cleared and the grid fades in;
                // a load-more on page 2 appends and removes the layout animation so existing cells
                // do not fade again.
                if (page > 1) {
                    handler.sendEmptyMessage(333);
                    videoList.addAll(resultList);
                    pgv.setLayoutAnimation(null);
                } else {
                    handler.sendEmptyMessage(111);
                    videoList.clear();
                    videoList.addAll(resultList);
                    pgv.setLayoutAnimation(getAnimationController(true));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(AVException error) {
                // A null error on a later page counts as reaching the end: the load-more is marked
                // failed with a notice. A null error on page 1 sends no message.
                if (error != null) {
                    NotificationsUtil.newShow(error.getMessage());
                    handler.sendEmptyMessage(page > 1 ? 444 : 222);
                } else {
                    if (page > 1) {
                        handler.sendEmptyMessage(444);
                        NotificationsUtil.newShow("没有更多数据了");
                    }
                }
                // Runs on every load-more error. It undoes the increment from onLoadMore so the
                // next load asks for the same page again.
                if (page > 1) {
                    page--;
                }
            }
        });
    }


    /**
     * Rebinding happens only when the value changes and the adapter exists; otherwise the flag is
     * just stored for initEvents.
     */
    public void setEditFlag(boolean b) {
        if (b != flagEdit) {
            flagEdit = b;
            if (adapter != null) {
                adapter.setAppearFlag(flagEdit);
                adapter.notifyDataSetChanged();
            }
        }
        flagEdit = b;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
    }

    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        // Resets the page and fetches again, so the response replaces the list.
        page = 1;
        getVideoTask();
    }

    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // Advances before the fetch, so the request asks for the next page; onError steps it back
        // if that fails.
        page++;
        getVideoTask();
    }


    @Override
    protected void handle() {
        initEvents();
    }

    protected LayoutAnimationController getAnimationController(boolean ifNormal) {
        int duration = 500;
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(duration);
        // The delay is a fraction of the child animation's length: 0.4 × 500 ms gives 200 ms
        // between the starts of neighbouring cells.
        LayoutAnimationController controller = new LayoutAnimationController(alpha, 0.4f);
        if (ifNormal) {
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        } else {
            controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
        }
        return controller;
    }

    private void startAnimation() {
        // Later fetches skip this, so the progress bar is animated and hidden only around the
        // first load.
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
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cleared so the response callback and the handler can see that the views are gone and
        // return early.
        ptrl = null;
    }


    // 111/222: refresh finished (success/fail), 333/444: load more finished (success/fail)
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages can arrive after onDestroy; ptrl being null means there is no layout left
            // to update.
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
     * Does the same as onRefresh but can be called from outside without a refresh layout.
     */
    public void refresh() {
        page = 1;
        getVideoTask();
    }

    /**
     * Inserts the video as the first cell and makes the grid visible even if the empty placeholder
     * was showing.
     */
    public void addUserImage(Video video, String descption, String address) {
        videoList.add(0, video);
        relativeVideo.setVisibility(View.INVISIBLE);
        ptrl.setVisibility(View.VISIBLE);
        pgv.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

        // Posted so it runs after the grid has laid out the new first child; textView then becomes
        // the progress label that onEventMainThread updates.
        pgv.post(new Runnable() {
            @Override
            public void run() {

                AppLog.e("test", pgv.getChildAt(0).findViewById(R.id.desc) + "");
                textView = (TextView) pgv.getChildAt(0).findViewById(R.id.desc);
                textView.setVisibility(View.VISIBLE);
                textView.setText("0%");

            }
        });
    }

    /**
     * Called on the main thread by EventBus because of its name, so it can change views directly.
     */
    public void onEventMainThread(VideoUploadEvent event) {
        int process = event.getProcess();
        Log.d("tester", "" + process);
        if (textView != null) {
            // Example: process 42 shows "42%". -1 removes the first cell, and 101 hides the label
            // and swaps the first cell for the event's video.
            if (process == -1) {
                videoList.remove(0);
                adapter.notifyDataSetChanged();
            } else if (process == 101) {
                textView.setVisibility(View.GONE);
                videoList.remove(0);
                videoList.add(0, event.getVideo());
                adapter.notifyDataSetChanged();
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(event.getProcess() + "%");
            }
        } else {
            // With no label yet, the first such event inserts the event's video at the top and
            // then, after layout, takes that cell's desc view as the label.
            if (!flag) {
                flag = true;
                videoList.add(0, event.getVideo());
                adapter.notifyDataSetChanged();
                pgv.post(new Runnable() {
                    @Override
                    public void run() {

                        AppLog.e("test", pgv.getChildAt(0).findViewById(R.id.desc) + "");
                        textView = (TextView) pgv.getChildAt(0).findViewById(R.id.desc);
                        textView.setVisibility(View.VISIBLE);

                    }
                });
            }

        }

    }
}
