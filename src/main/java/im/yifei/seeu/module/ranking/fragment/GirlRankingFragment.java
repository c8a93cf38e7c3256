/*
 * Shows a paged ranking list of female users, fetched through SeeUApiGet with the sort window held
 * in sortStr. getRanking takes the page to fetch: page 1 clears the list and sets a new adapter,
 * while higher pages append to the same list. Each outcome posts a code that myHandler turns into
 * a refreshFinish or loadmoreFinish call on the pull-to-refresh layout. Pull-down, pull-up and
 * RankingTypeEvent posts from EventBus all call it through the shared page field. intView must run
 * first, because the callbacks touch plv and the handler touches ptrl.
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
public class GirlRankingFragment extends Fragment implements MocPullToRefreshLayout.OnRefreshListener {

    RankingAdapter adapter;
    private MocPullToRefreshLayout ptrl;
    private PullableListView plv;
    /**
     * Page used by the latest refresh or load-more. onError moves it back after a later page
     * fails.
     */
    int page = 1;
    String sortStr = "all";
    List<User> lvRanking = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_ranking, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // intView needs getView(), which is available only once onCreateView has returned.
        intView();
        // Fetches page 1 directly; the page field already holds 1 at this point.
        getRanking(1);
        EventBus.getDefault().register(this);
    }

    // 初始化视图
    public void intView() {
        plv = (PullableListView) getView().findViewById(R.id.rankingLV);
        ptrl = ((MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);
        plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // The position indexes lvRanking directly, so the adapter must show that list in
                // the same order.
                OtherUserActivity.start(getActivity(), lvRanking.get(position).getId());
            }
        });
    }

    /**
     * 获取排名
     *
     * @param pageCount
     */
    public void getRanking(final int pageCount) {
        // sortStr is read from the field both here and when the response builds an adapter, so a
        // sort change that arrives in between gives the adapter the newer value.
        SeeUApiGet.getRankingInfor(sortStr, pageCount, "female", new
                AVOnApiCallBackListener<List<User>>() {
                    @Override
                    public void onResponse(List<User> result) {
                        if (pageCount == 1) {
                            myHandler.sendEmptyMessage(111);// 刷新成功
                            lvRanking.clear();
                            lvRanking.addAll(result);
                            adapter = new RankingAdapter(getActivity(), lvRanking, sortStr);
                            plv.setAdapter(adapter);
                        } else {
                            myHandler.sendEmptyMessage(333);// 加载成功
                            lvRanking.addAll(result);
                            // Covers a later page that answers before any page-1 response has
                            // created an adapter.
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
                        // Step back so the failed page is asked for again.
                        if (pageCount > 1) page = pageCount - 1;
                        // For example, a failed page 4 sets page to 3 above, so the next pull-up
                        // increments it back to 4. A failure on page 1 sends 222 to end the
                        // refresh, and any other page sends 444 to end the load-more.
                        myHandler.sendEmptyMessage(pageCount == 1 ? 222 : 444);
                    }
                });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        getRanking(page);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // Raised before fetching, so getRanking receives the new page number.
        page++;
        getRanking(page);
    }


    /**
     * 刷新数据
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes that arrive before intView has set ptrl are dropped.
            if (ptrl != null) {
                switch (msg.what) {
                    // Codes 111 and 222 end a refresh, and 333 and 444 end a load-more; the
                    // argument 0 marks success and 1 marks failure.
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
            // Returning false lets the Handler fall through to its own handleMessage, which is
            // empty by default.
            return false;
        }
    });

    //EVentBus 作为接收者使用

    public void onEventMainThread(RankingTypeEvent event) {
        String msg = event.getType();
        // Any other type string leaves the sort, page and list unchanged.
        if (msg.equals("all") || msg.equals("quarter") || msg.equals("month") || msg.equals("week")) {
            this.sortStr = msg;
            page = 1;
            getRanking(page);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onActivityCreated, so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
