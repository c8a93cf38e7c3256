/*
 * Shows a paged ranking list of male users, fetched through SeeUApiGet with the current sort
 * window. A fetch of page 1 replaces the list and builds a new adapter, while later pages append
 * to the same list. Each outcome posts a code to myHandler, which tells the pull-to-refresh layout
 * whether the refresh or load-more succeeded. Pull-down, pull-up and RankingTypeEvent posts from
 * EventBus all call getRanking and share the page and sortStr fields. intView must run before any
 * fetch, since the callbacks use plv and the handler uses ptrl.
 */
package im.yifei.seeu.module.ranking.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.avos.avoscloud.AVException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.AVOnApiCallBackListener;
import im.yifei.seeu.config.api.SeeUApiGet;
import im.yifei.seeu.module.ranking.activity.RankingTypeEvent;
import im.yifei.seeu.module.ranking.adapter.RankingAdapter;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 热度排名界面
 */
public class BoyRankingFragment extends Fragment implements MocPullToRefreshLayout.OnRefreshListener {

    RankingAdapter adapter;
    private MocPullToRefreshLayout ptrl;
    private PullableListView plv;
    /**
     * Highest page requested so far. It is reset to 1 on a refresh or a sort change, raised by
     * load-more, and stepped back when a load-more fails.
     */
    int page = 1;
    /**
     * Sort window sent to the server. Events can set it only to all, quarter, month or week.
     */
    String sortStr = "all";
    /**
     * Backing list shared with the adapter and read by the item click listener, so a list position
     * maps straight to an entry here.
     */
    List<User> lvRanking = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_ranking, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because intView reads getView(),
        // which is set only after onCreateView returns.
        intView();
        getRanking(page, sortStr);
        // Registered after the first fetch has started, and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 获取排名
     *
     * @param page
     * @param sortStr
     */
    private void getRanking(final int page, final String sortStr) {
        // The parameters shadow the fields, so the callback sees the page and sort this request
        // was made with, even if a refresh or an event changes the fields before the answer
        // arrives.
        SeeUApiGet.getRankingInfor(sortStr, page, "male", new
                AVOnApiCallBackListener<List<User>>() {
                    @Override
                    public void onResponse(List<User> result) {
                        if (page == 1) {
                            myHandler.sendEmptyMessage(111);// 刷新成功
                            lvRanking.clear();
                            lvRanking.addAll(result);
                            // Each refresh gets a new adapter that carries the sort the list was
                            // fetched with.
                            adapter = new RankingAdapter(getActivity(), lvRanking, sortStr);
                            plv.setAdapter(adapter);
                        } else {
                            myHandler.sendEmptyMessage(333);// 加载成功
                            lvRanking.addAll(result);
                            // Covers a load-more that finishes before any page-1 response has set
                            // an adapter.
                            if (adapter == null) {
                                adapter = new RankingAdapter(getActivity(), lvRanking, sortStr);
                                plv.setAdapter(adapter);
                            }
                            adapter.setUsers(lvRanking);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(AVException error) {
                        if (page == 1) {
                            myHandler.sendEmptyMessage(222);// 刷新失败
                        } else {
                            myHandler.sendEmptyMessage(444);// 加载失败
                            // The page is stepped back only if no newer request changed it
                            // meanwhile. For example, if page 3 fails while page is still 3, page
                            // becomes 2 and the next pull-up asks for 3 again. If a refresh has
                            // already reset page to 1, it is left alone.
                            if (BoyRankingFragment.this.page == page) {
                                BoyRankingFragment.this.page = page - 1;
                            }
                        }
                    }
                });
    }

    // 初始化视图
    public void intView() {
        plv = (PullableListView) getView().findViewById(R.id.rankingLV);
        ptrl = ((MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);
        plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // The position indexes lvRanking directly, which relies on the adapter showing
                // that list in the same order.
                OtherUserActivity.start(getActivity(), lvRanking.get(position).getId());

            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        getRanking(page, sortStr);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // Incremented before the request, so getRanking gets the new page number; onError undoes
        // this if the request fails.
        page++;
        getRanking(page, sortStr);
    }


    /**
     * 刷新数据
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive before intView has found the layout are dropped.
            if (ptrl != null) {
                switch (msg.what) {
                    // In both refreshFinish and loadmoreFinish, 0 marks success and 1 marks
                    // failure.
                    case 111:
                        ptrl.refreshFinish(0);// 刷新成功
                        break;
                    case 222:
                        ptrl.refreshFinish(1);// 刷新失败
                        break;
                    case 333:
                        ptrl.loadmoreFinish(0);// 加载成功
                        break;
                    case 444:
                        ptrl.loadmoreFinish(1);// 加载失败
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    //EVentBus 作为接收者使用

    public void onEventMainThread(RankingTypeEvent event) {
        String msg = event.getType();
        // Any other type is ignored, so the current list and sort stay as they are.
        if (msg.equals("all") || msg.equals("quarter") || msg.equals("month") || msg.equals("week")) {
            this.sortStr = msg;
            page = 1;
            getRanking(page, sortStr);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
