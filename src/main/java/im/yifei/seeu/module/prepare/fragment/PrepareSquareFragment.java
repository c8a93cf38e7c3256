/*
 * Shows users from a remote square query as a paged, pull-to-refresh list, with a slide-in panel
 * for picking a sort order and a gender filter. Users passed as strings in the "square" argument
 * fill the list first, and a refresh starts 100 ms after the view is built. A refresh and the
 * confirm button both load page 1, which replaces the list, while scrolling to the end loads the
 * next page and appends it. Both go through getSquareUser, whose callback updates the shared
 * lvUser, pageNum, canLoad and hasMore and posts message codes to myHandler, which finishes the
 * refresh, redraws the list or shows a toast.
 */
package im.yifei.seeu.module.prepare.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseFragment;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.module.common.adapter.SquareAdapter;
import im.yifei.seeu.module.prepare.activity.NewSquareActivity;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.CommonUtils;
import im.yifei.seeu.utils.NotificationsUtil;
import im.yifei.seeu.widget.DividerItemDecoration;
import im.yifei.seeu.widget.LoadRecyclerView;
import im.yifei.seeu.widget.SeeuHeadRefreshView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场界面
 */
public class PrepareSquareFragment extends BaseFragment implements View.OnClickListener, LoadRecyclerView.OnLoadListener, BGAOnRVItemClickListener {
    /**
     * 筛选表格
     */

    private LinearLayout sortLT, sexLT;
    TextView sortTV, sexTV;//广场筛选排序部分的两个选项
    TextView chooseLastLoginTV, lastLoginTV;//活跃序是否被选择
    TextView chooseVideoTimeTV, videoTimeTV;//通话序是否被选择
    TextView chooseAllTV, allTV;//全部是否被选择
    TextView chooseManTV, manTV;//只看男神是否被选择
    TextView chooseWomanTV, womanTV;//只看女神是否被选择
    TextView sureTV;//确定筛选


    private PtrFrameLayout ptrFrameLayout;
    private LoadRecyclerView rv;

    private FrameLayout screenFrame;//筛选背景
    private LinearLayout screenLinear;

    View view;
    /**
     * The host activity cast to NewSquareActivity in onCreateView, so this fragment needs that
     * activity as host; pushOutAnim and the confirm button call it.
     */
    NewSquareActivity squareActivity;

    /**
     * Holds only the most recently started request thread; each getSquareUser call replaces it.
     */
    Thread getUserThread;

    SquareAdapter adapter;

    /**
     * Sort key sent with each request, matching SORT_LOGIN_TIME or SORT_VIDEO_DURATION; a change
     * takes effect at the next page-1 load.
     */
    String strSort = "activeTime";//排序类型
    /**
     * Users shown by the adapter. After each successful load the footer marker footUser is the
     * last entry, and the callback's changes to the list run inside Runnables posted to myHandler.
     */
    ArrayList<User> lvUser = new ArrayList<>();
    private User footUser;//用一个空的用户来作为最后加载的标记
    /**
     * One-based page index: onLoadMore increments it before requesting, and an empty or failed
     * later page decrements it back, so the next scroll asks for the same page again.
     */
    int pageNum = 1;//默认显示第一页数据
    /**
     * 0 shows everyone; the men option sets 1 and the women option sets 2.
     */
    int gender = 0;//默认显示了所有人的数据

    /**
     * Cleared by onLoadMore and set again only when a later-page request answers or fails, so at
     * most one load-more request runs at a time.
     */
    private boolean canLoad = true; // 防止重复加载

    /**
     * Set false when a later page comes back empty, which stops onLoadMore until a page-1 response
     * sets it true again.
     */
    private boolean hasMore = true;
    /**
     * Only the first page-1 response of this fragment instance is written to the "square" cache.
     */
    private boolean firstIn = true;//判断是否第一次刷新,缓存刷新得到的数据


    /**
     * Builds the footer marker, fills the list from the "square" argument, wires the list and
     * starts the delayed auto refresh; getArguments() must not be null here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_square, container, false);
        footUser = new User();
        footUser.isFooter = true;
        // If any string fails to parse, the exception stops the loop: users already added stay in
        // the list but no footer is appended. With no array, the list starts empty until the first
        // refresh.
        String[] intentUsers = getArguments().getStringArray("square");
        if (intentUsers != null) {
            try {
                for (String intentUser : intentUsers) {
                    User user = (User) AVObject.parseAVObject(intentUser);
                    lvUser.add(user);
                }
                lvUser.add(footUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // init must run before the adapter setup below because it assigns rv and ptrFrameLayout.
        init();
        adapter = new SquareAdapter(rv, R.layout.list_square_item);
        adapter.setOnRVItemClickListener(this);
        adapter.setDatas(lvUser);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.diver)));
        rv.setAdapter(adapter);
        rv.setOnLoadListener(this);

        squareActivity = (NewSquareActivity)getActivity();
        // autoRefresh makes the pull-to-refresh layout call onRefreshBegin from the handler
        // installed in init, which loads page 1.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.autoRefresh(true);
            }
        },100);
        return view;
    }


    /**
     * Finds the list and filter views, installs a custom refresh header with its refresh handler,
     * and registers this fragment as click listener for the filter views.
     */
    private void init() {
        rv = (LoadRecyclerView) view.findViewById(R.id.rv);
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.head_ptr_frame);
        //初始化自定义刷新头
        final FrameLayout fl_header = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.seeu_head, null);
        final SeeuHeadRefreshView moc_header = (SeeuHeadRefreshView) fl_header.findViewById(R.id.moocView);
        final PtrFrameLayout.LayoutParams params = new PtrFrameLayout.LayoutParams(-1, -2);
        fl_header.setLayoutParams(params);
        ptrFrameLayout.setHeaderView(fl_header);
        // The header view is also added as a UI handler so it gets the pull and refresh progress
        // callbacks.
        ptrFrameLayout.addPtrUIHandler(moc_header);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 sends the response down the refresh branch of the callback, which
                // replaces the whole list.
                pageNum = 1;
                getSquareUser();
            }
        });

        //筛选
        screenFrame = (FrameLayout) view.findViewById(R.id.frame_screen);
        screenLinear = (LinearLayout) view.findViewById(R.id.linear_screen);
        sortLT = (LinearLayout) view.findViewById(R.id.sortLT);
        sexLT = (LinearLayout) view.findViewById(R.id.sexLT);
        sortTV = (TextView) view.findViewById(R.id.sortTV);
        sexTV = (TextView) view.findViewById(R.id.sexTV);
        chooseLastLoginTV = (TextView) view.findViewById(R.id.chooseLastLoginTV);
        lastLoginTV = (TextView) view.findViewById(R.id.lastLoginTV);
        chooseVideoTimeTV = (TextView) view.findViewById(R.id.chooseVideoTimeTV);
        videoTimeTV = (TextView) view.findViewById(R.id.videoTimeTV);
        chooseAllTV = (TextView) view.findViewById(R.id.chooseAllTV);
        allTV = (TextView) view.findViewById(R.id.allTV);
        chooseManTV = (TextView) view.findViewById(R.id.chooseManTV);
        manTV = (TextView) view.findViewById(R.id.manTV);
        chooseWomanTV = (TextView) view.findViewById(R.id.chooseWomanTV);
        womanTV = (TextView) view.findViewById(R.id.womanTV);
        sureTV = (TextView) view.findViewById(R.id.sureTV);

        screenFrame.setOnClickListener(this);
        sortTV.setOnClickListener(this);
        sexTV.setOnClickListener(this);
        chooseLastLoginTV.setOnClickListener(this);
        lastLoginTV.setOnClickListener(this);
        chooseVideoTimeTV.setOnClickListener(this);
        videoTimeTV.setOnClickListener(this);
        chooseAllTV.setOnClickListener(this);
        allTV.setOnClickListener(this);
        chooseManTV.setOnClickListener(this);
        manTV.setOnClickListener(this);
        chooseWomanTV.setOnClickListener(this);
        womanTV.setOnClickListener(this);
        sureTV.setOnClickListener(this);

        allTV.setClickable(true);
        manTV.setClickable(true);
        womanTV.setClickable(true);
    }

    /**
     * 获取广场上的用户
     */
    public void getSquareUser() {
        // Each call starts a new thread. The callback uses the page captured when the request was
        // made, so a reset in between does not change which branch runs.
        final int requestPage = pageNum;
        getUserThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Query parameters are the captured page plus the current gender and strSort; the
                // callback below branches on page 1 (refresh) versus later pages (load more).
                SeeUApiGet.getSquareUser(requestPage, gender, strSort, new AVOnApiCallBackListener<List<User>>() {
                    @Override
                    public void onResponse(final List<User> result) {
                        //刷新机制
                        if (requestPage == 1) {
                            // A refresh resets the end-of-data state, so loading more works again
                            // after an earlier empty page.
                            hasMore = true;
                            footUser.hasMore = hasMore;
                            if (firstIn) {
                                // Joins each user's toString() with '$' between entries, e.g.
                                // three users A, B, C give "A$B$C"; an empty result stores an
                                // empty string.
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < result.size(); i++) {
                                    sb.append(result.get(i).toString());
                                    if (i != result.size() - 1) {
                                        sb.append("$");
                                    }
                                }
                                SeeUApplication.getInstance().appHelper.putString("square", sb.toString());
                                firstIn = false;
                            }
                            // The list is rebuilt inside a Runnable on myHandler's thread, and
                            // message 111 is sent from there only after the rebuild, so
                            // refreshComplete and the redraw see the new data.
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    lvUser.clear();
                                    lvUser.addAll(result);
                                    lvUser.add(footUser);
                                    myHandler.sendEmptyMessage(111);
                                }
                            });
                        } else {//加载机制
                            // Reset before the stale check so a dropped response still lets the
                            // next scroll load.
                            canLoad = true;
                            // Example: page 3 answers after a refresh set pageNum back to 1; 3 !=
                            // 1, so the result is dropped and pageNum is left alone.
                            if (requestPage != pageNum) {
                                return;
                            }
                            if (result.size() == 0) {//无更多数据
                                // Undoes the increment from onLoadMore, e.g. an empty page 4 puts
                                // pageNum back to 3.
                                pageNum--;
                                hasMore = false;
                                footUser.hasMore = hasMore;
                            } else {
                                hasMore = true;
                                footUser.hasMore = hasMore;
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Relies on the footer being the last entry: it is
                                        // removed, the new users appended, and the footer added
                                        // again so it stays at the end.
                                        lvUser.remove(lvUser.size() - 1);
                                        lvUser.addAll(result);
                                        lvUser.add(footUser);
                                    }
                                });
                            }
                            // The append Runnable was posted to the same handler earlier, so
                            // message 333 is handled after it and the redraw includes the new
                            // rows; for an empty page it redraws the footer with hasMore false.
                            myHandler.sendEmptyMessage(333);
                        }
                    }

                    @Override
                    public void onError(AVException error) {
                        if (requestPage > 1) {
                            // Rolls back only if no refresh or later load changed pageNum
                            // meanwhile, e.g. page 2 fails while pageNum is 2, so pageNum goes to
                            // 1 and the next scroll retries page 2.
                            if (requestPage == pageNum) {
                                pageNum--;
                            }
                            canLoad = true;
                            myHandler.sendEmptyMessage(444);
                        } else {
                            // A failed page-1 request ends the refresh indicator and keeps the
                            // current list.
                            myHandler.sendEmptyMessage(222);
                        }
                    }
                });
            }
        });
        getUserThread.start();
    }

    //筛选界面推出动画

    public void pushOutAnim(){
        // setFillAfter keeps the slide-out end state after the animation, while both panel views
        // are hidden at once.
        Animation amHint = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out_half_second);
        amHint.setFillAfter(true);
        screenLinear.startAnimation(amHint);
        screenFrame.setVisibility(View.GONE);
        screenLinear.setVisibility(View.GONE);
        // Makes the host activity show its own filter entry again.
        squareActivity.showAppearScreen();//显示活动筛选入口
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          Message msg0 = new Message();
                                          msg0.what = 1;
                                          myHandler.sendMessage(msg0);
                                      }
                                  }
                ,500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.frame_screen:
                pushOutAnim();
                break;
            case R.id.lastLoginTV://最后登录
                // TYPE is a static field of SquareAdapter, so this value is shared by every
                // adapter instance.
                SquareAdapter.TYPE = "activeTime";
                chooseLastLoginTV.setVisibility(View.VISIBLE);
                lastLoginTV.setVisibility(View.GONE);
                chooseVideoTimeTV.setVisibility(View.GONE);
                videoTimeTV.setVisibility(View.VISIBLE);
                strSort = SORT_LOGIN_TIME;
                //防止筛选点击过多
                lastLoginTV.setClickable(false);
                videoTimeTV.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  lastLoginTV.setClickable(true);
                                                  videoTimeTV.setClickable(true);
                                                  AppLog.e("筛选可以点击", "可以点击");

                                              }
                                          }
                        , 500);
                break;

            case R.id.videoTimeTV:

                SquareAdapter.TYPE = "videoTime";
                chooseLastLoginTV.setVisibility(View.GONE);
                lastLoginTV.setVisibility(View.VISIBLE);
                chooseVideoTimeTV.setVisibility(View.VISIBLE);
                videoTimeTV.setVisibility(View.GONE);
                strSort = SORT_VIDEO_DURATION;
                //防止筛选点击过多
                lastLoginTV.setClickable(false);
                videoTimeTV.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  lastLoginTV.setClickable(true);
                                                  videoTimeTV.setClickable(true);
                                                  AppLog.e("筛选可以点击", "可以点击");

                                              }
                                          }
                        , 500);
                break;

            case R.id.allTV://不区分性别

                // Picking the option already chosen changes nothing, but the 500 ms click lock
                // below still applies.
                if (gender != 0) {
                    if (CommonUtils.isNetWorkConnected(getActivity())) {
                        gender =0;
                        allTV.setVisibility(View.GONE);
                        chooseAllTV.setVisibility(View.VISIBLE);
                        manTV.setVisibility(View.VISIBLE);
                        chooseManTV.setVisibility(View.GONE);
                        womanTV.setVisibility(View.VISIBLE);
                        chooseWomanTV.setVisibility(View.GONE);
                    } else {
                        // Without a network the selection stays as it was and only a toast is
                        // shown.
                        NotificationsUtil.newShow("请检查网络");
                    }
                }
                allTV.setClickable(false);
                manTV.setClickable(false);
                womanTV.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  allTV.setClickable(true);
                                                  manTV.setClickable(true);
                                                  womanTV.setClickable(true);
                                                  AppLog.e("筛选可以点击", "可以点击");
                                              }
                                          }
                        , 500);
                break;


            case R.id.manTV://只看男神
                if(gender != 1){
                    if (CommonUtils.isNetWorkConnected(getActivity())) {
                        gender =1;
                        allTV.setVisibility(View.VISIBLE);
                        chooseAllTV.setVisibility(View.GONE);
                        manTV.setVisibility(View.GONE);
                        chooseManTV.setVisibility(View.VISIBLE);
                        womanTV.setVisibility(View.VISIBLE);
                        chooseWomanTV.setVisibility(View.GONE);
                    } else {
                        NotificationsUtil.newShow("请检查网络");
                    }
                }
                allTV.setClickable(false);
                manTV.setClickable(false);
                womanTV.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  allTV.setClickable(true);
                                                  manTV.setClickable(true);
                                                  womanTV.setClickable(true);
                                                  AppLog.e("筛选可以点击", "可以点击");
                                              }
                                          }
                        , 500);
                break;
            case R.id.womanTV://只看女神
                if(gender != 2){
                    if (CommonUtils.isNetWorkConnected(getActivity())) {
                        gender =2;
                        allTV.setVisibility(View.VISIBLE);
                        chooseAllTV.setVisibility(View.GONE);
                        manTV.setVisibility(View.VISIBLE);
                        chooseManTV.setVisibility(View.GONE);
                        womanTV.setVisibility(View.GONE);
                        chooseWomanTV.setVisibility(View.VISIBLE);
                    } else {
                        NotificationsUtil.newShow("请检查网络");
                    }
                }
                allTV.setClickable(false);
                manTV.setClickable(false);
                womanTV.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  allTV.setClickable(true);
                                                  manTV.setClickable(true);
                                                  womanTV.setClickable(true);
                                                  AppLog.e("筛选可以点击", "可以点击");
                                              }
                                          }
                        , 500);
                break;
            case R.id.sureTV://确定筛选
                AppLog.e("可以点击", "可以点击");
                pushOutAnim();
                squareActivity.showAppearScreen();
                // Reloads page 1 with the current strSort and gender directly, without the
                // pull-down animation; the response still goes through the refresh branch and
                // message 111.
                if (CommonUtils.isNetWorkConnected(getActivity())) {
                        pageNum = 1;
                        getSquareUser();
                } else {
                    NotificationsUtil.newShow("请检查网络");
                }
                // The confirm button is hidden 500 ms later; appear() shows it again the next time
                // the panel opens.
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  AppLog.e("筛选可以点击", "可以点击");
                                                  sureTV.setVisibility(View.GONE);
                                              }
                                          }
                        , 500);
                break;
        }
    }


    /**
     * Slides the filter panel in and shows the sort group, gender group and confirm button;
     * pushOutAnim is its counterpart.
     */
    public void appear(){
        //筛选条件
        screenFrame.setVisibility(View.VISIBLE);
        Animation amHint0 = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in_half_second);
        amHint0.setFillAfter(true);
        screenLinear.startAnimation(amHint0);
        sortLT.setVisibility(View.VISIBLE);
        sexLT.setVisibility(View.VISIBLE);
        screenLinear.setVisibility(View.VISIBLE);
        sureTV.setVisibility(View.VISIBLE);
    }


    public void disappear(){
        pushOutAnim();
    }

    /**
     * A field-initialised Handler with no Looper argument, so it is bound to the thread that
     * creates the fragment. Codes: 111 refresh done, 222 refresh failed, 333 page appended or end
     * reached, 444 load-more failed.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    ptrFrameLayout.refreshComplete();
                    adapter.notifyDataSetChanged();
                    break;
                case 222:
                    ptrFrameLayout.refreshComplete();
                    NotificationsUtil.newShow("刷新失败");
                    break;
                case 333:
                    adapter.notifyDataSetChanged();
                    break;
                case 444:
                    NotificationsUtil.newShow("加载失败");
                    break;
            }
            return false;
        }
    });

    /**
     * strSort's default "activeTime" equals SORT_LOGIN_TIME, so the list starts sorted by last
     * login.
     */
    public static final String SORT_LOGIN_TIME = "activeTime";
    public static final String SORT_VIDEO_DURATION = "videoTime";

    @Override
    protected void handle() {

    }

    @Override
    public void onDestroy() {
        getUserThread = null;
        super.onDestroy();
    }


    @Override
    public void onLoadMore() {
        if (canLoad && hasMore) {
            canLoad = false;
            pageNum++;
            getSquareUser();
        }
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        if(position != -1){
            String userId = lvUser.get(position).getObjectId();
            if (userId.equals(AVUser.getCurrentUser().getObjectId())) {
                NewPersonalActivity.start(getActivity());
            } else {
                OtherUserActivity.start(getActivity(), userId);
            }
        }
    }
}
