/*
 * Shows a paged ranking of male users from CloudApi2.getVideoLikeRank in a pull-to-refresh list.
 * Pull-to-refresh, load-more and RankingTypeEvent posts on the EventBus all call loadRanking with
 * the current page and category. loadRanking fills the shared users list and reports the outcome
 * to the handler, which closes the layout's refresh or load-more state. page and category are the
 * only state across requests: load-more raises page, and a failed later page lowers it again.
 * initViews must run first, because the callbacks use listView and refreshView.
 */
package im.yifei.seeu.module.ranking.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.avos.avoscloud.AVException;

import de.greenrobot.event.EventBus;

import im.yifei.seeu.R;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.ranking.activity.RankingTypeEvent;
import im.yifei.seeu.module.ranking.adapter.RankingAdapter;
import im.yifei.seeu.module.user2.OtherUserActivity;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class MaleRankingFragment extends Fragment implements MocPullToRefreshLayout.OnRefreshListener {
    private MocPullToRefreshLayout refreshView;
    private PullableListView listView;
    /**
     * Last requested page; reset to 1 on refresh or category change.
     */
    int page = 1;
    /**
     * Current ranking choice, passed as the type of each load; events can only set it to "all",
     * "quarter", "month" or "week".
     */
    String category = "all";
    /**
     * Row clicks read this list by position, so it must match what the adapter shows.
     */
    List<User> users = new ArrayList<>();
    RankingAdapter adapter;

    /**
     * Maps message codes to finish calls on the refresh layout. 111 and 222 end a pull-to-refresh
     * with 0 or 1, and 333 and 444 end a load-more with 0 or 1. loadRanking sends 111 and 333 on
     * success, and 222 and 444 on error.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive before initViews has set refreshView are dropped.
            if (refreshView != null) {
                switch (msg.what) {
                    case 111:
                        refreshView.refreshFinish(0);
                        break;
                    case 222:
                        refreshView.refreshFinish(1);
                        break;
                    case 333:
                        refreshView.loadMoreFinish(0);
                        break;
                    case 444:
                        refreshView.loadMoreFinish(1);
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    public void initViews() {
        // getView() is only set after onCreateView, which is why initViews is called from
        // onActivityCreated.
        listView = (PullableListView) getView().findViewById(R.id.rankingLV);
        refreshView = (MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view);
        refreshView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = users.get(position);
                OtherUserActivity.start(getActivity(), user.getObjectId());
            }
        });
    }

    /**
     * type is captured so that each response builds its adapter with the category it was requested
     * for, even if category changes while the call is running.
     */
    private void loadRanking(final int pageNo, final String type) {
        CloudApi2.getVideoLikeRank(type, pageNo, "male", new ApiCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> objects) {
                // Page 1 replaces the list and a new adapter is installed, so a refresh or
                // category change discards earlier pages.
                if (pageNo == 1) {
                    handler.sendEmptyMessage(111);
                    users.clear();
                    users.addAll(objects);
                    adapter = new RankingAdapter(getActivity(), users, type);
                    listView.setAdapter(adapter);

                } else {
                    // Later pages are appended to users, and the existing adapter is told to
                    // redraw. For example, 20 shown plus 20 returned gives 40 rows.
                    handler.sendEmptyMessage(333);
                    users.addAll(objects);
                    adapter.setUsers(users);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(AVException e) {
                if (pageNo == 1) {
                    handler.sendEmptyMessage(222);
                } else {
                    // Only rolls back if no newer request has moved page since. For example, if
                    // page 3 fails while page is still 3, page becomes 2 and the next load-more
                    // retries 3. If a refresh has already reset page to 1, page is left alone.
                    if (page == pageNo) {
                        page--;
                    }
                    handler.sendEmptyMessage(444);
                }
            }
        });
    }

    @Override
    public void onRefresh(MocPullToRefreshLayout mocPullToRefreshLayout) {
        page = 1;
        loadRanking(page, category);
    }

    @Override
    public void onLoadMore(MocPullToRefreshLayout mocPullToRefreshLayout) {
        page++;
        loadRanking(page, category);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Uses the fields as they stand, which is page 1 and "all" on a fresh fragment.
        loadRanking(page, category);
        // Registered after the views exist, so category events always find the list ready.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated, so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, so starting a load that touches the views is
     * allowed.
     */
    public void onEventMainThread(RankingTypeEvent event) {
        String type = event.getType();
        // Any other type string is ignored, and page and category stay unchanged.
        if (type.equals("all") || type.equals("quarter") || type.equals("month") || type.equals("week")) {
            category = type;
            page = 1;
            loadRanking(page, category);
        }
    }
}
