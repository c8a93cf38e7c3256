/*
 * Lists, in a pull-to-refresh grid, the users returned by the GetAllInvitationTarget cloud
 * function, 36 per page. initViews runs from onActivityCreated and loads page 1. Pulling down
 * resets page to 1, and pulling up asks for the next page only while page is below maxPage. Each
 * response becomes MessageInfo items and goes to showPage, which appends to or replaces the shared
 * items list that the adapter displays. Results and errors report back to the refresh layout by
 * posting a code to handler.
 */
package im.yifei.seeu.module.reward.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.app.LazyVisibleFragment;
import im.yifei.seeu.bean.MessageInfo;
import im.yifei.seeu.module.reward.adapter.ReceivedRewardAdapter;
import util.ToastUtils;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendRewardFragment extends LazyVisibleFragment implements MocPullToRefreshLayout.OnRefreshListener {
    private PullableGridView gridView;
    private MocPullToRefreshLayout refreshLayout;
    ImageView emptyView;
    TextView titleText;
    ReceivedRewardAdapter adapter;
    int page = 1, maxPage = 1;
    ArrayList<MessageInfo> items = new ArrayList<MessageInfo>();

    /**
     * Turns posted codes into refresh-layout calls. 111 follows a good first page and also scrolls
     * to the top. 222 follows a failed first page, 333 a good later page, and 444 a failed later
     * page or a load-more with nothing left. The null check skips messages that arrive before
     * initViews.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (refreshLayout != null)
                switch (msg.what) {
                    case 111:
                        refreshLayout.finishRefresh(0);
                        gridView.setSelection(0);
                        break;
                    case 222:
                        refreshLayout.finishRefresh(1);
                        break;
                    case 333:
                        refreshLayout.finishLoadMore(0);
                        break;
                    case 444:
                        refreshLayout.finishLoadMore(1);
                        break;
                    case 555:
                        refreshLayout.finishLoadMore(2);
                        break;
                }
            return false;
        }
    });

    /**
     * Shows the items of page p. A full page of 36 raises maxPage, so one more load-more is
     * allowed.
     */
    private void showPage(ArrayList<MessageInfo> users, int p) {
        // The first page resets maxPage to 1 before any bump, so stale counts from earlier
        // loads are discarded.
        if (p == 1) maxPage = 1;
        // Example: page 1 with 36 users gives maxPage 2. Page 2 with 10 users leaves it at 2, so
        // the next pull-up stops.
        if (users.size() == 36) {
            maxPage++;
        }
        // An empty first page hides the grid and shows the empty image.
        if (users.size() == 0 && p == 1) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            if (items.size() < 36) {

            }
        }
        if (p > 1)
            handler.sendEmptyMessage(333);
        else {
            handler.sendEmptyMessage(111);
            // A first page replaces everything loaded before, so a refresh does not duplicate
            // rows.
            items.clear();
        }
        items.addAll(users);
        // Scrolls to the first row of the new page: index 0 for page 1 and 36 for page 2.
        gridView.setSelection((p - 1) * 36);
        adapter.setRewards(items);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        loadPage();
    }

    public void initViews() {
        // getView() is only available after onCreateView has returned, which is why this runs from
        // onActivityCreated.
        gridView = (PullableGridView) getView().findViewById(R.id.gv);
        refreshLayout = (MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view);
        emptyView = (ImageView) getView().findViewById(R.id.mImagFail);
        titleText = (TextView) getView().findViewById(R.id.redTitleTV);
        refreshLayout.setOnRefreshListener(this);
        //加载默认用户数据
        adapter = new ReceivedRewardAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
        loadPage();
    }


    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // page is raised before loadPage because the request offset is read from it. A failed
        // request lowers it back.
        if (page < maxPage) {
            page++;
            loadPage();
            Analytics.trackError("上啦加载", "上啦加载");
        } else {
            handler.sendEmptyMessage(444);
            ToastUtils.showShort("没有更多数据了");
        }
    }

    public void loadPage() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Page 3 asks for skip 72, limit 36.
        params.put("skip", (page - 1) * 36);
        params.put("limit", 36);
        //调用Cloud Function
        AVCloud.callFunctionInBackground("GetAllInvitationTarget", params, new FunctionCallback<ArrayList<HashMap>>() {
            @Override
            public void done(ArrayList<HashMap> USERs, AVException e) {
                handleResult(USERs, e);
            }

            public void handleResult(ArrayList<HashMap> USERs, AVException e) {
                LogUtils.b(USERs);
                if (e == null) {
                    ArrayList<MessageInfo> userInfos = new ArrayList<MessageInfo>();
                    for (int i = 0; i < USERs.size(); i++) {
                        MessageInfo userInfo = new MessageInfo();
                        // Server keys are stored in general MessageInfo fields: url as sender,
                        // gender as body, nickname as receiver and objectId as subject.
                        userInfo.setSender((String) USERs.get(i).get("url"));
                        userInfo.setBody((String) USERs.get(i).get("gender"));
                        userInfo.setReceiver((String) USERs.get(i).get("nickname"));
                        userInfo.setSubject((String) USERs.get(i).get("objectId"));
                        userInfos.add(userInfo);
                    }
                    showPage(userInfos, page);
                } else {
                    // Failure hides the grid only when no earlier pages are loaded.
                    if (items.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    // Rolling page back means the next pull-up requests the same page again.
                    if (page > 1) {
                        page--;
                        handler.sendEmptyMessage(444);
                    } else
                        handler.sendEmptyMessage(222);
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend_reward, null);
    }
}
