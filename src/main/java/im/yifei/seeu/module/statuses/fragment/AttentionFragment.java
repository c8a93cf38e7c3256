/*
 * Lists followee statuses page by page in a pull-to-refresh list. It shows attentionLayout instead
 * when the first follow count is below 1 or when a request fails. loadData, the base class hook,
 * checks the follow counts first and loads currentPage only from that check's success callback. A
 * pull-down, refreshFirstPage, and onResume with the host's sLoaded flag set all restart at page
 * 1, while a pull-up advances while currentPage is below maxPage. Results are kept in statuses and
 * given to the adapter, and pulls end through messages to a handler that skips layout calls once
 * onDestroy nulls refreshLayout.
 */
package im.yifei.seeu.module.statuses.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;

import im.yifei.seeu.R;
import im.yifei.seeu.app.LazyVisibleFragment;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.config.counter.Counts;
import im.yifei.seeu.module.common.adapter.StatusesAdapter;
import im.yifei.seeu.module.statuses.activity.FriendsCircleDetailActivity;
import im.yifei.seeu.module.statuses.activity.MyFriendCicleActivity;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends LazyVisibleFragment implements MocPullToRefreshLayout.OnRefreshListener {

    StatusesAdapter adapter;
    private PullableListView listView;
    private MocPullToRefreshLayout refreshLayout;
    private RelativeLayout attentionLayout, headView;
    /**
     * msgRefreshStart is sent after a successful page-1 load, and it ends the pull in state 0.
     */
    private final int msgRefreshStart = 0x01;
    private final int msgRefreshEnd = 0x02;
    private final int msgLoadMoreEnd = 0x03;
    private final int msgLoadMoreError = 0x04;
    /**
     * Ends a load-more in state 2. It is used only when currentPage has reached maxPage.
     */
    private final int msgNoMoreData = 0x05;

    ArrayList<StatusesInfor> statuses = new ArrayList<>();
    int currentPage = 1;
    /**
     * Starts at 1, so load-more asks for nothing until a non-empty page reports its page count.
     */
    int maxPage = 1;


    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                // Also scrolls to the first item, so the replaced list shows from the top.
                case msgRefreshStart:
                    if (refreshLayout != null) {
                        refreshLayout.refreshFinish(0);
                    }
                    listView.setSelection(0);
                    break;
                case msgRefreshEnd:

                    if (refreshLayout != null) {
                        refreshLayout.refreshFinish(1);
                    }
                    break;
                case msgLoadMoreEnd:
                    if (refreshLayout != null) {
                        refreshLayout.loadmoreFinish(0);
                    }
                    break;
                case msgLoadMoreError:
                    if (refreshLayout != null) {
                        refreshLayout.loadmoreFinish(1);
                    }
                    break;
                case msgNoMoreData:
                    if (refreshLayout != null) {
                        refreshLayout.loadmoreFinish(2);
                    }
                    break;
            }


            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private void initViews() {
        listView = (PullableListView) getView().findViewById(R.id.lv);
        refreshLayout = ((MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view));
        attentionLayout = (RelativeLayout) getView().findViewById(R.id.relativeAtttention);
        headView = (RelativeLayout) getView().findViewById(R.id.head_view);

        adapter = new StatusesAdapter(getActivity());

        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The liked flag is passed in its string form, true or false, together with the
                // tapped status.
                String liked = ((StatusesInfor) parent.getAdapter().getItem(position)).isLiked() + "";

                FriendsCircleDetailActivity.launch(getActivity(), liked, ((StatusesInfor) parent.getAdapter().getItem(position)));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setAdapter(adapter);
        refreshLayout.autoRefresh();
    }


    private void checkAttention() {
        CloudApi2.getFollowCounts(User.getCurrentUser(), new ApiCallback<Counts>() {
            @Override
            public void onSuccess(Counts c) {
                // With first below 1, for example 0, no statuses are requested and only the
                // placeholder shows. An error also only shows the placeholder.
                if (c.first < 1) {
                    attentionLayout.setVisibility(View.VISIBLE);
                } else {
                    // Loads currentPage as it stands, which is 1 unless a load-more has advanced
                    // it.
                    loadStatuses(currentPage);
                }
            }

            @Override
            public void onError(AVException e) {
                attentionLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void refreshFirstPage() {
        currentPage = 1;
        loadStatuses(currentPage);
    }

    @Override
    protected void loadData() {
        checkAttention();
    }

    public void loadStatuses(final int page) {
        CloudApi2.getFolloweeStatuses(page, new ApiCallback<List<StatusesInfor>>() {
            @Override
            public void onSuccess(List<StatusesInfor> statusesInfors) {
                // maxPage is parsed from the page count on the first item. An empty page leaves
                // maxPage unchanged and shows the placeholder.
                if (statusesInfors.size() > 0) {
                    String maxPageString = statusesInfors.get(0).getPageCount();
                    maxPage = Integer.parseInt(maxPageString);
                    attentionLayout.setVisibility(View.GONE);
                } else {
                    attentionLayout.setVisibility(View.VISIBLE);
                }
                if (page > 1) {
                    handler.sendEmptyMessage(msgLoadMoreEnd);
                } else {
                    // Page 1 clears the list so that refreshes replace it. Later pages append.
                    statuses.clear();
                    handler.sendEmptyMessage(msgRefreshStart);
                }
                Analytics.trackError("获取所有动态", "" + statusesInfors);

                statuses.addAll(statusesInfors);
                adapter.setStatuses(statuses);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(AVException e) {
                Analytics.trackError("获取动态錯誤返回", "" + e.getMessage());
                // Any error, even on a later page, shows the placeholder.
                attentionLayout.setVisibility(View.VISIBLE);
                if (page > 1) {
                    // Rolls back only when no refresh has reset currentPage meanwhile. Page 3
                    // failing with currentPage 3 gives 2, so the next pull-up retries page 3. If
                    // currentPage is already 1, it stays 1.
                    if (currentPage == page) {
                        currentPage = page - 1;
                    }
                    handler.sendEmptyMessage(msgLoadMoreError);
                } else {
                    handler.sendEmptyMessage(msgRefreshEnd);
                }
            }
        });
    }

    /**
     * Finds the first entry with the same status id. It copies infor's comment count (parsed as an
     * int), the given like count and the liked flag into that entry. The list is redrawn even when
     * nothing matches.
     */
    public void updateStatus(StatusesInfor infor, boolean isLike, int likeCount) {
        LogUtils.a("return", "finding...");
        for (int i = 0; i < statuses.size(); i++) {
            StatusesInfor statusesInfor = statuses.get(i);
            boolean hasEqual = infor.getStatusId().equals(statusesInfor.getStatusId());
            if (hasEqual) {
                statusesInfor.setCommentCount(Integer.parseInt(infor.getCommentCount()));
                statusesInfor.setLikeCount(likeCount + "");
                statusesInfor.setLiked(isLike);
                Analytics.trackError("return", "has find");
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        // Restarts at page 1 without repeating the follow-count check.
        currentPage = 1;
        loadStatuses(currentPage);
    }


    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // Example: with maxPage 4 and currentPage 4, no request is made and the pull ends in state
        // 2.
        if (currentPage < maxPage) {
            currentPage++;
            loadStatuses(currentPage);
            Analytics.trackError("上啦加载", "上啦加载");
        } else {
            handler.sendEmptyMessage(msgNoMoreData);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.attentionfragment, null);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled so that loads finishing after destruction skip the layout calls in the handler.
        refreshLayout = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be MyFriendCicleActivity. Its static sLoaded flag asks for one page-1
        // reload on resume and is cleared here so the reload runs once.
        MyFriendCicleActivity activity = (MyFriendCicleActivity) getActivity();
        if (MyFriendCicleActivity.sLoaded) {
            refreshFirstPage();
            activity = (MyFriendCicleActivity) getActivity();
            activity.sLoaded = false;
        }
    }

}
