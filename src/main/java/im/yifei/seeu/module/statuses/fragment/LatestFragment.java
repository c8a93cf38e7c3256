/*
 * Lists the latest statuses page by page in a pull-to-refresh list, first from cache and then from
 * the network. onActivityCreated shows page 1 with CACHE_ONLY. On the fragment's first creation it
 * also fetches the page count into maxPage and starts a pull-down. A pull-down reloads page 1 with
 * NETWORK_ONLY, and a pull-up loads the next page with IGNORE_CACHE while currentPage is below
 * maxPage. Items go into statuses, which the adapter is given and the item-click handler indexes,
 * and pulls end through handler codes 111 to 555 that are ignored once refreshLayout is null.
 */
package im.yifei.seeu.module.statuses.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;

import de.greenrobot.event.EventBus;
import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import util.ListViewUtils;
import im.yifei.seeu.bean.StatusesInfor;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.common.adapter.StatusesAdapter;
import im.yifei.seeu.module.statuses.activity.FriendsCircleDetailActivity;
import im.yifei.seeu.module.statuses.activity.MyFriendCicleActivity;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class LatestFragment extends Fragment implements MocPullToRefreshLayout.OnRefreshListener {

    StatusesAdapter adapter;
    private PullableListView listView;
    private MocPullToRefreshLayout refreshLayout;
    ArrayList<StatusesInfor> statuses = new ArrayList<StatusesInfor>();
    int currentPage = 1;
    /**
     * Stays 1 until getStatusPageCount answers. If that request fails, load-more always reports no
     * more data.
     */
    int maxPage = 1;


    /**
     * Kept across view recreation on the same fragment instance. The page-count fetch and the
     * automatic pull-down therefore happen only the first time onActivityCreated runs.
     */
    private boolean firstLoad = true;


    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (refreshLayout != null) {

                switch (msg.what) {
                    // 111 and 222 end a pull-down in state 0 or 1, and 111 also scrolls to the
                    // top. 333, 444 and 555 end a load-more in state 0, 1 or 2.
                    case 111:
                        refreshLayout.refreshFinish(0);
                        listView.setSelection(0);
                        break;
                    case 222:
                        refreshLayout.refreshFinish(1);
                        break;
                    case 333:
                        refreshLayout.loadmoreFinish(0);
                        break;
                    case 444:
                        refreshLayout.loadmoreFinish(1);
                        break;
                    case 555:
                        refreshLayout.loadmoreFinish(2);
                        break;

                }
            }


            return false;
        }
    });

    private void initViews() {
        listView = (PullableListView) getView().findViewById(R.id.lv);
        refreshLayout = (MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view);

        adapter = new StatusesAdapter(getActivity());
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes statuses directly by the tapped position.
                StatusesInfor infor = statuses.get(position);
                LogUtils.b(infor);
                Analytics.trackError("动态地址", "" + infor.getAddress());
                String liked = infor.isLiked() + "";
                Intent intent = new Intent(getActivity(), FriendsCircleDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("liked", liked);
                intent.putExtra("statusesInfor", infor);
                intent.putExtra("isLike", infor.isLiked());
                intent.putExtra("likeCount", infor.getLikeCount());
                // Request code 272. The extras carry the status, its liked state and its like
                // count.
                startActivityForResult(intent, 272);
                getActivity().overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On every scroll-state change, posts a Boolean to the default EventBus that is
                // true when ListViewUtils finds the list at its top.
                boolean scrollEnd = ListViewUtils.isAtTop(view);
                EventBus.getDefault().post(scrollEnd);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    //最新的动态  缓存配置
    public void loadStatuses(int page, final AVQuery.CachePolicy cachePolicy) {
        CloudApi2.getStatuses(page, cachePolicy, new ApiCallback<List<StatusesInfor>>() {
            @Override
            public void onSuccess(List<StatusesInfor> statusesInfors) {
                //如果是加载缓存  则不执行刷新操作
                if (page > 1) {
                    handler.sendEmptyMessage(333);
                } else {
                    // A cache-only page 1 still clears and refills the list, so the cached items
                    // show until a later page-1 load replaces them.
                    if (cachePolicy != AVQuery.CachePolicy.CACHE_ONLY) {
                        handler.sendEmptyMessage(111);
                    }
                    statuses.clear();
                }
                statuses.addAll(statusesInfors);
                Analytics.trackError("获取所有动态", "" + statusesInfors);
                adapter.setStatuses(statuses);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(AVException e) {
                Analytics.trackError("获取动态錯誤返回", "" + e.getMessage());

                if (page > 1) {
                    // Example: page 2 failing with currentPage 2 gives 1, so the next pull-up
                    // retries page 2. A refresh that has already set currentPage to 1 is left
                    // alone.
                    if (currentPage == page) currentPage = page - 1;
                    handler.sendEmptyMessage(444);
                } else if (cachePolicy != AVQuery.CachePolicy.CACHE_ONLY) {
                    handler.sendEmptyMessage(222);
                }
            }
        });
    }

    /**
     * Finds the first entry with the same status id. It copies infor's comment count (parsed as an
     * int), the given like count and the liked flag into that entry. The adapter is notified even
     * without a match.
     */
    public void updateStatus(StatusesInfor infor, boolean isLike, int likeCount) {
        Analytics.trackError("return", "finding...");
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
        currentPage = 1;

        // NETWORK_ONLY makes a pull-down skip the cache.
        loadStatuses(currentPage, AVQuery.CachePolicy.NETWORK_ONLY);
    }

    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {

        if (currentPage < maxPage) {
            currentPage++;
            // currentPage advances before the request, and onError steps it back if the page
            // fails.
            loadStatuses(currentPage, AVQuery.CachePolicy.IGNORE_CACHE);
            Analytics.trackError("上啦加载", "上啦加载");
        } else {
            handler.sendEmptyMessage(555);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Runs on every onActivityCreated, so a recreated view shows the cached page 1 first.
        loadStatuses(1, AVQuery.CachePolicy.CACHE_ONLY);
        if (firstLoad) {
            CloudApi2.getStatusPageCount(new ApiCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    maxPage = integer;
                }

                @Override
                public void onError(AVException e) {
                }
            });
            // Called right after the page-count request is sent, so maxPage can still be 1 until
            // that request answers.
            refreshLayout.autoRefresh();
            firstLoad = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.latestfragment, null);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued pull-state messages and nulls the layout, so loads finishing later skip the
        // layout calls.
        handler.removeCallbacksAndMessages(null);
        refreshLayout = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyFriendCicleActivity activity = (MyFriendCicleActivity) getActivity();
        // The host must be MyFriendCicleActivity. Its static sLoaded flag triggers one pull-down
        // on resume and is cleared here.
        if (activity.sLoaded) {
            refreshLayout.autoRefresh();
            activity = (MyFriendCicleActivity) getActivity();
            activity.sLoaded = false;
        }
    }

}
