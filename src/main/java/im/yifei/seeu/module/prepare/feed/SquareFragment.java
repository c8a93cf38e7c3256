/*
 * Lists users from a paged cloud query in a pull-to-refresh list, with a slide-in panel for
 * choosing the sort key and gender. On creation, users cached in the arguments are shown first,
 * then a refresh starts after 500 ms. loadUsers runs each query on a new thread. Its callback
 * changes the shared users list only inside runnables posted to the handler, and sends the handler
 * numbered messages that end the refresh or redraw the list. page, canLoadMore and hasMore are
 * shared between onLoadMore, the refresh handler and the callbacks, and after a successful load
 * footerUser is kept as the last list entry.
 */
package im.yifei.seeu.module.prepare.feed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.f;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.app.LazyLoadFragment;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.common.adapter.UserListAdapter;
import im.yifei.seeu.module.prepare.activity.NewSquareActivity;
import im.yifei.seeu.module.user2.NewPersonalActivity;
import im.yifei.seeu.module.user2.OtherUserActivity;
import util.CommonUtils;
import util.ToastUtils;
import im.yifei.seeu.widget.ListDividerDecoration;
import im.yifei.seeu.widget.LoadRecyclerView;
import im.yifei.seeu.widget.SeeuHeadRefreshView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SquareFragment extends LazyLoadFragment
        implements View.OnClickListener, f, LoadRecyclerView.OnLoadListener {

    private View rootView;
    private PtrFrameLayout refreshLayout;
    private FrameLayout screenLayout;
    private LinearLayout screenPanel;
    private LinearLayout sortLayout;
    private LinearLayout sexLayout;
    private TextView sortText;
    private TextView sexText;
    private TextView chooseLastLoginText;
    private TextView lastLoginText;
    private TextView chooseVideoTimeText;
    private TextView videoTimeText;
    private TextView chooseAllText;
    private TextView allText;
    private TextView chooseManText;
    private TextView manText;
    private TextView chooseWomanText;
    private TextView womanText;
    private TextView sureText;
    //排序默认时间
    private String sortKey = "activeTime";

    private LoadRecyclerView recyclerView;
    private UserListAdapter adapter;
    private final ArrayList<User> users = new ArrayList<>();
    private User footerUser;
    /**
     * One-based; onLoadMore raises it before a request, and a failed or empty page lowers it
     * again.
     */
    private int page = 1; //加载页面页码
    /**
     * 0 means all, 1 male and 2 female, matching the allTV, manTV and womanTV branches of onClick.
     */
    private int gender = 0; //加载用户性别
    /**
     * False while a load-more request is pending, so repeated scroll-end events start only one
     * request at a time.
     */
    private boolean canLoadMore = true;
    private boolean hasMore = true; //加入hasMore只是减少调用服务器请求加载次数
    /**
     * Only the first successful page-1 response after creation is written to the cache.
     */
    private boolean needCache = true;
    private NewSquareActivity squareActivity;
    private Thread loadThread;

    /**
     * Built without an explicit Looper, so it uses the thread that creates the fragment, and UI
     * work sent here runs on that thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 111: //更新列表
                    refreshLayout.refreshComplete();
                    adapter.notifyDataSetChanged();
                    break;
                case 222: //刷新失败
                    refreshLayout.refreshComplete();
                    ToastUtils.showShort("刷新失败");
                    break;
                case 333: //加载更多
                    adapter.notifyDataSetChanged();
                    break;
                case 444: //加载失败
                    ToastUtils.showShort("加载失败");
                    break;
            }
            return false;
        }
    });

    private void initViews() {
        recyclerView = (LoadRecyclerView) rootView.findViewById(R.id.rv);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.head_ptr_frame);
        // The refresh header is inflated separately and handed to the PtrFrameLayout, which draws
        // it above the list.
        FrameLayout headerView = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.seeu_head, null);
        SeeuHeadRefreshView refreshView = (SeeuHeadRefreshView) headerView.findViewById(R.id.moocView);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and only as tall as its
        // content.
        headerView.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        refreshLayout.setHeaderView(headerView);
        // Registers the header view so it receives pull and refresh progress and can draw its own
        // animation.
        refreshLayout.addPtrUIHandler(refreshView);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                page = 1;//下拉刷新默认从第一页加载数据
                loadUsers();
            }
        });

        screenLayout = (FrameLayout) rootView.findViewById(R.id.frame_screen);
        screenPanel = (LinearLayout) rootView.findViewById(R.id.linear_screen);
        sortLayout = (LinearLayout) rootView.findViewById(R.id.sortLT);
        sexLayout = (LinearLayout) rootView.findViewById(R.id.sexLT);
        sortText = (TextView) rootView.findViewById(R.id.sortTV);
        sexText = (TextView) rootView.findViewById(R.id.sexTV);
        chooseLastLoginText = (TextView) rootView.findViewById(R.id.chooseLastLoginTV);
        lastLoginText = (TextView) rootView.findViewById(R.id.lastLoginTV);
        chooseVideoTimeText = (TextView) rootView.findViewById(R.id.chooseVideoTimeTV);
        videoTimeText = (TextView) rootView.findViewById(R.id.videoTimeTV);
        chooseAllText = (TextView) rootView.findViewById(R.id.chooseAllTV);
        allText = (TextView) rootView.findViewById(R.id.allTV);
        chooseManText = (TextView) rootView.findViewById(R.id.chooseManTV);
        manText = (TextView) rootView.findViewById(R.id.manTV);
        chooseWomanText = (TextView) rootView.findViewById(R.id.chooseWomanTV);
        womanText = (TextView) rootView.findViewById(R.id.womanTV);
        sureText = (TextView) rootView.findViewById(R.id.sureTV);
        screenLayout.setOnClickListener(this);

        sortText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        chooseLastLoginText.setOnClickListener(this);
        lastLoginText.setOnClickListener(this);
        chooseVideoTimeText.setOnClickListener(this);
        videoTimeText.setOnClickListener(this);
        chooseAllText.setOnClickListener(this);
        allText.setOnClickListener(this);
        chooseManText.setOnClickListener(this);
        manText.setOnClickListener(this);
        chooseWomanText.setOnClickListener(this);
        womanText.setOnClickListener(this);
        sureText.setOnClickListener(this);

        allText.setClickable(true);
        manText.setClickable(true);
        womanText.setClickable(true);
    }

    @Override
    protected void loadData() {

    }

    private void loadUsers() {
        // The page is captured now, because page may change before the callback arrives. The
        // callbacks compare the two to tell whether a pull-to-refresh has replaced this request.
        final int requestPage = page;
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                CloudApi2.getSquareUsers(requestPage, gender, sortKey, new ApiCallback<List<User>>() {
                    @Override
                    public void onError(AVException e) {
                        // When a load-more fails and is still the latest request, page drops back
                        // so the next scroll asks for the same page again. For example, page 3
                        // fails, page returns to 2, and the next onLoadMore requests 3 again. If a
                        // refresh has reset page to 1 in the meantime, 3 != 1, so page is left
                        // alone.
                        if (requestPage > 1) {
                            if (requestPage == page) {
                                page--;
                            }
                            canLoadMore = true;
                            handler.sendEmptyMessage(444);
                        } else {
                            handler.sendEmptyMessage(222);
                        }
                    }

                    @Override
                    public void onSuccess(final List<User> output) {
                        // A page-1 response starts the paging over, so both flags are reset and
                        // the footer shows that more may follow.
                        if (requestPage == 1) {
                            hasMore = true;
                            canLoadMore = true;
                            footerUser.hasMore = hasMore;
                            if (needCache) { //缓存设置
                                // Each user's toString output is joined with "$" and stored under
                                // the key "square". For example, three users give "u1$u2$u3" with
                                // no trailing separator.
                                StringBuilder listCache = new StringBuilder();
                                for (int i = 0; i < output.size(); i++) {
                                    listCache.append(output.get(i).toString());
                                    if (i != output.size() - 1) {
                                        listCache.append("$");
                                    }
                                }
                                SeeUApplication.getInstance().appHelper.putString("square", listCache.toString());
                                needCache = false;
                            }
                            // The list is replaced inside a posted runnable so the change and the
                            // redraw run on the handler's thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    users.clear();
                                    users.addAll(output);
                                    users.add(footerUser);
                                    //必须使用handler来更新UI
                                    handler.sendEmptyMessage(111);
                                }
                            });
                        } else {
                            // Reset before the stale check, so even a response that a refresh has
                            // replaced still re-enables load-more.
                            canLoadMore = true;
                            if (requestPage != page) { //已被下拉刷新取代
                                return;
                            }
                            // An empty page ends paging. page returns to the last page that had
                            // data, and hasMore stays false until the next page-1 response sets it
                            // back to true.
                            if (output.size() == 0) { //没有更多数据
                                page--;
                                hasMore = false;
                                footerUser.hasMore = hasMore;
                            } else {
                                hasMore = true;
                                footerUser.hasMore = hasMore;
                                // The footer is taken off, the new users are added, and the footer
                                // is put back, so it stays last.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        users.remove(users.size() - 1); //移除列表最后一项，即footerUser
                                        users.addAll(output); //向原数据集尾部加入新加载数据
                                        users.add(footerUser); //把footerUser加到原数据集最后
                                    }
                                });
                            }
                            // This is queued after the runnable posted above, so the redraw sees
                            // the new items. In the empty-page case it redraws the footer with its
                            // new hasMore flag.
                            handler.sendEmptyMessage(333);
                        }
                    }
                });
            }
        });
        loadThread.start();
    }

    /**
     * The overlay is made visible first so the slide-in animation plays on a shown panel;
     * setFillAfter keeps the panel at the animation's end position.
     */
    public void showFilter() {
        screenLayout.setVisibility(View.VISIBLE);
        Animation sideLeftToRight = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in_half_second);
        sideLeftToRight.setFillAfter(true);
        screenPanel.startAnimation(sideLeftToRight);
        sortLayout.setVisibility(View.VISIBLE);
        sexLayout.setVisibility(View.VISIBLE);
        screenPanel.setVisibility(View.VISIBLE);
        sureText.setVisibility(View.VISIBLE);
    }

    /**
     * Both views are set to GONE right after the slide-out starts. squareActivity is only assigned
     * in onCreateView, so this must not run before the view has been created.
     */
    private void hideFilter() {
        Animation sideRightToLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out_half_second);
        sideRightToLeft.setFillAfter(true);
        screenPanel.startAnimation(sideRightToLeft);
        screenLayout.setVisibility(View.GONE);
        screenPanel.setVisibility(View.GONE);
        squareActivity.showAppearScreen();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

            }
        }, 500);
    }

    @Override
    public void b(ViewGroup parent, View itemView, int position) {
        // -1 is skipped. Any other position is looked up in users, so it must be within the list
        // the adapter shows.
        if (position != -1) {
            String userId = users.get(position).getObjectId();
            // Compares with the current user's id, which needs a logged-in user. A match opens the
            // own-profile screen; any other id opens that user's page.
            if (userId.equals(AVUser.getCurrentUser().getObjectId())) {
                NewPersonalActivity.start(getActivity());
            } else {
                OtherUserActivity.start(getActivity(), userId);
            }
        }
    }

    /**
     * A public entry point that closes the panel the same way as tapping outside it.
     */
    public void dismissFilter() {
        hideFilter();
    }

    @Override
    public void onLoadMore() {
        // Both flags must hold: canLoadMore blocks overlapping requests, and hasMore stops further
        // requests after an empty page.
        if (canLoadMore && hasMore) {
            canLoadMore = false;
            page++;
            loadUsers();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_screen:
                hideFilter();
                break;
            // Applying the filter reloads from page 1 with the current sortKey and gender, but
            // only when the network is up; otherwise the old list stays.
            case R.id.sureTV:
                Analytics.trackError("可以点击", "可以点击");
                hideFilter();
                squareActivity.showAppearScreen();
                if (CommonUtils.isNetworkAvailable(getActivity())) {
                    page = 1;
                    loadUsers();
                } else {
                    ToastUtils.showShort("请检查网络");
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.trackError("筛选可以点击", "可以点击");
                        sureText.setVisibility(View.GONE);
                    }
                }, 500);
                break;
            // Choosing a sort key only updates sortKey and the labels; no reload happens until
            // sureTV is tapped. timeType is static, so it applies to every UserListAdapter.
            case R.id.lastLoginTV:
                UserListAdapter.timeType = "activeTime";
                chooseLastLoginText.setVisibility(View.VISIBLE);
                lastLoginText.setVisibility(View.GONE);
                chooseVideoTimeText.setVisibility(View.GONE);
                videoTimeText.setVisibility(View.VISIBLE);
                sortKey = "activeTime";
                // Both sort labels are disabled for 500 ms so rapid repeat taps are ignored while
                // the labels swap.
                lastLoginText.setClickable(false);
                videoTimeText.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastLoginText.setClickable(true);
                        videoTimeText.setClickable(true);
                        Analytics.trackError("筛选可以点击", "可以点击");
                    }
                }, 500);
                break;
            case R.id.videoTimeTV:
                UserListAdapter.timeType = "videoTime";
                chooseLastLoginText.setVisibility(View.GONE);
                lastLoginText.setVisibility(View.VISIBLE);
                chooseVideoTimeText.setVisibility(View.VISIBLE);
                videoTimeText.setVisibility(View.GONE);
                sortKey = "videoTime";
                lastLoginText.setClickable(false);
                videoTimeText.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastLoginText.setClickable(true);
                        videoTimeText.setClickable(true);
                        Analytics.trackError("筛选可以点击", "可以点击");
                    }
                }, 500);
                break;
            case R.id.allTV:
                // The gender changes only when it differs and the network is up; otherwise the
                // selection and labels stay as they were.
                if (gender != 0) {
                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                        gender = 0;
                        allText.setVisibility(View.GONE);
                        chooseAllText.setVisibility(View.VISIBLE);
                        manText.setVisibility(View.VISIBLE);
                        chooseManText.setVisibility(View.GONE);
                        womanText.setVisibility(View.VISIBLE);
                        chooseWomanText.setVisibility(View.GONE);
                    } else {
                        ToastUtils.showShort("请检查网络");
                    }
                }
                // The gender labels are disabled for 500 ms whether or not the selection changed.
                allText.setClickable(false);
                manText.setClickable(false);
                womanText.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        allText.setClickable(true);
                        manText.setClickable(true);
                        womanText.setClickable(true);
                        Analytics.trackError("筛选可以点击", "可以点击");
                    }
                }, 500);
                break;
            case R.id.manTV:
                if (gender != 1) {
                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                        gender = 1;
                        allText.setVisibility(View.VISIBLE);
                        chooseAllText.setVisibility(View.GONE);
                        manText.setVisibility(View.GONE);
                        chooseManText.setVisibility(View.VISIBLE);
                        womanText.setVisibility(View.VISIBLE);
                        chooseWomanText.setVisibility(View.GONE);
                    } else {
                        ToastUtils.showShort("请检查网络");
                    }
                }
                allText.setClickable(false);
                manText.setClickable(false);
                womanText.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        allText.setClickable(true);
                        manText.setClickable(true);
                        womanText.setClickable(true);
                        Analytics.trackError("筛选可以点击", "可以点击");
                    }
                }, 500);
                break;
            case R.id.womanTV:
                if (gender != 2) {
                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                        gender = 2;
                        allText.setVisibility(View.VISIBLE);
                        chooseAllText.setVisibility(View.GONE);
                        manText.setVisibility(View.VISIBLE);
                        chooseManText.setVisibility(View.GONE);
                        womanText.setVisibility(View.GONE);
                        chooseWomanText.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showShort("请检查网络");
                    }
                }
                allText.setClickable(false);
                manText.setClickable(false);
                womanText.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        allText.setClickable(true);
                        manText.setClickable(true);
                        womanText.setClickable(true);
                        Analytics.trackError("筛选可以点击", "可以点击");
                    }
                }, 500);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_square, container, false);

        // A marker row that the list keeps last; the load callbacks update its hasMore flag.
        footerUser = new User();
        footerUser.isFooter = true;
        // 初始化加载更多数据，数据来自缓存，若是第一次进入or缓存加载出错，则无数据
        final String[] userCache = getArguments().getStringArray("square");
        // Arguments must be set, or getArguments() is null. If one entry fails to parse, the loop
        // stops and the list is left empty.
        if (userCache != null) {
            try {
                for (String u : userCache) {
                    // Each cached string is parsed back into an object and cast to User, so an
                    // entry of another type throws and goes to the catch below.
                    User cacheUser = (User) AVObject.parseAVObject(u);
                    users.add(cacheUser);
                }
                users.add(footerUser); //先从缓存拿第一页数据，把footerView加到最后
            } catch (Exception e) {
                e.printStackTrace();
                users.clear();
            }
        }

        // Must run before the adapter is built, because the adapter is created with recyclerView.
        initViews();

        adapter = new UserListAdapter(recyclerView, R.layout.list_square_item);
        adapter.a(this);
        adapter.a(users);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerDecoration(
                android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.diver)));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(this);

        // The cast assumes the host activity is a NewSquareActivity; any other host throws a
        // ClassCastException here.
        squareActivity = (NewSquareActivity) getActivity();

        //延时自动刷新
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the refresh handler set in initViews, which resets page to 1 and calls
                // loadUsers, so the cached rows are replaced by fresh data.
                refreshLayout.autoRefresh(true);
            }
        }, 500);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Only the reference is dropped; a query already running is not stopped, and its callback
        // can still post to the handler.
        loadThread = null;
        super.onDestroy();
    }
}
