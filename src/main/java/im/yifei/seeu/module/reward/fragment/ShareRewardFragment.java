/*
 * Lists the user's reward records from the GetRewardRecord cloud function in a pull-to-refresh
 * list, 20 per page. onActivityCreated wires the views and loads page 1, and the loadData override
 * from LazyVisibleFragment also starts the refresh layout's auto-refresh. Pulling down reloads
 * page 1, and pulling up loads the next page while page is below maxPage. Each result goes through
 * showPage into the shared items list behind the adapter, and the callback reports back to the
 * refresh layout by posting codes to handler.
 */
package im.yifei.seeu.module.reward.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.app.LazyVisibleFragment;
import im.yifei.seeu.bean.MessageInfo;
import im.yifei.seeu.module.reward.adapter.SharedRewardAdapter;
import util.ToastUtils;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareRewardFragment extends LazyVisibleFragment implements MocPullToRefreshLayout.OnRefreshListener {
    private PullableListView listView;
    private MocPullToRefreshLayout refreshLayout;
    ImageView emptyView;
    SharedRewardAdapter adapter;
    int page = 1, maxPage = 1;
    ArrayList<MessageInfo> items = new ArrayList<MessageInfo>();

    /**
     * Codes map to refresh-layout calls. 111 follows a good first page and also scrolls to the
     * top. 222 follows a failed first page, 333 a good later page, and 444 a failed later page or
     * a pull-up when no pages remain. Nothing runs while refreshLayout has not been found yet.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (refreshLayout != null)
                switch (msg.what) {
                    case 111:
                        refreshLayout.finishRefresh(0);
                        listView.setSelection(0);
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
     * A first page resets maxPage to 1, and each full page of 20 adds one, so another pull-up is
     * allowed only after a full page. For example, page 1 with 20 records gives maxPage 2, and
     * page 2 with 7 records keeps it at 2.
     */
    private void showPage(ArrayList<MessageInfo> users, int p) {
        if (p == 1) maxPage = 1;
        if (users.size() == 20) {
            maxPage++;
        }
        // An empty first page hides the list and shows the empty image.
        if (users.size() == 0 && p == 1) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            if (items.size() < 20) {

            }
        }
        if (p > 1)
            handler.sendEmptyMessage(333);
        else {
            handler.sendEmptyMessage(111);
            // Clearing on page 1 lets a refresh replace old rows instead of appending to them.
            items.clear();
        }
        items.addAll(users);
        // Positions the list at the first new row: 0 for page 1, 20 for page 2, 40 for page 3.
        listView.setSelection((p - 1) * 20);
        adapter.setRewards(items);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void loadData() {
        // Relies on the refresh layout's auto-refresh, so loadPage is not called directly here.
        refreshLayout.autoRefresh();
    }


    @Override
    public void onRefresh(MocPullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        loadPage();
    }

    public void initViews() {

        listView = (PullableListView) getView().findViewById(R.id.plv);
        refreshLayout = (MocPullToRefreshLayout) getView().findViewById(R.id.refresh_view);
        emptyView = (ImageView) getView().findViewById(R.id.mImagFail);
        refreshLayout.setOnRefreshListener(this);
        adapter = new SharedRewardAdapter(getActivity(), items);
        listView.setAdapter(adapter);
    }


    @Override
    public void onLoadMore(MocPullToRefreshLayout pullToRefreshLayout) {
        // page goes up before loadPage reads it for the offset. A failed call lowers it again.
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
        // Page 2 gives skip 20, limit 20.
        params.put("skip", (page - 1) * 20);
        params.put("limit", 20);
        //调用Cloud Function
        AVCloud.callFunctionInBackground("GetRewardRecord", params, new FunctionCallback<ArrayList<HashMap>>() {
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
                        // Along with the user fields, points goes to keyword as text, date to
                        // timestamp as a Long, and type to label. String concatenation turns a
                        // missing points value into the text null.
                        userInfo.setSender((String) USERs.get(i).get("url"));
                        userInfo.setBody((String) USERs.get(i).get("gender"));
                        userInfo.setReceiver((String) USERs.get(i).get("nickname"));
                        userInfo.setSubject((String) USERs.get(i).get("objectId"));
                        userInfo.setKeyword("" + USERs.get(i).get("points"));
                        userInfo.setTimestamp((Long) USERs.get(i).get("date"));
                        userInfo.setLabel((String) USERs.get(i).get("type"));
                        userInfos.add(userInfo);
                    }
                    showPage(userInfos, page);
                } else {
                    // Failure hides the list only when no earlier pages are loaded.
                    if (items.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    // Stepping page back keeps it on the last page that loaded, so the next
                    // pull-up retries the failed one.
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
        loadPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_reward, null);
    }
}
