/*
 * Lists the current user's reward records page by page, with pull-to-refresh and load-more.
 * Refresh resets page to 1 and load-more advances it, and both then call loadRecords. loadRecords
 * asks the getUbPresentRecord cloud function for 20 rows starting at (page - 1) * 20 and converts
 * each row into a HistoryItem. On page 1 the items replace the list; on later pages they are
 * appended, and the adapter then gets the list. The outcome is reported through handler as a
 * message code, and handling that code notifies the adapter and ends the refresh or load-more
 * gesture on the main looper.
 */
package im.yifei.seeu.module.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.mall.adapter.RewardHistoryAdapter;
import im.yifei.seeu.module.mall.bean.HistoryItem;
import util.ToastUtils;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 奖励记录
 *
 */
public class RewardRecordActivity extends BaseActivity implements View.OnClickListener, MocPullToRefreshLayout.OnRefreshListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, RewardRecordActivity.class));
    }

    @Override
    public void onRefresh(final MocPullToRefreshLayout pullToRefreshLayout) {
        // Resetting to page 1 makes the next successful load replace the existing rows instead of
        // appending to them.
        page = 1;
        loadRecords();

    }

    @Override
    public void onLoadMore(final MocPullToRefreshLayout pullToRefreshLayout) {

        // Example: 40 loaded rows are two full pages, so page becomes 3 and the request skips 40.
        // With 35 rows the last page came back short, so no request is made and the gesture is
        // ended with code 444.
        if (records.size() % 20 == 0) { // 已加载的条数是整页时才继续加载下一页
            page += 1;
            loadRecords();
        } else {
            handler.sendEmptyMessage(444);
            ToastUtils.showShort(this, "没有更多数据了");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mImageBack:
                finish();
                break;
        }
    }

    ImageView backButton;
    protected PullableListView listView;
    MocPullToRefreshLayout refreshLayout;
    RewardHistoryAdapter adapter;

    /**
     * 1-based page index; loadRecords turns it into skip = (page - 1) * 20, so page 3 skips 40
     * rows.
     */
    protected int page = 1;
    List<HistoryItem> records = new ArrayList<>();

    /**
     * Built together with the activity on the main thread, so messages sent from the cloud
     * callback are handled on the main looper. 111 and 222 end a refresh after success and
     * failure, and 333 and 444 do the same for load-more. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh(0);
                    break;
                case 222:
                    refreshLayout.finishRefresh(1);
                    break;
                case 333:
                    adapter.notifyDataSetChanged();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_record);
        initViews();
        loadRecords();

    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.mImageBack);
        listView = (PullableListView) findViewById(R.id.lv);
        refreshLayout = (MocPullToRefreshLayout) findViewById(R.id.refresh_view);

        adapter = new RewardHistoryAdapter(this);
        // The activity itself receives both the refresh and the load-more callbacks.
        refreshLayout.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        backButton.setOnClickListener(this);

    }

    public void loadRecords() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("skip", (page - 1) * 20);
        params.put("limit", 20);

        AVCloud.callFunctionInBackground("getUbPresentRecord", params, new FunctionCallback() {

            @Override
            public void done(Object o, AVException e) {
                handleResult((List<HashMap>) o, e);
            }

            private void handleResult(List<HashMap> o, AVException e) {
                if (e == null) {
                    if (page == 1) {
                        records.clear();
                    }
                    if (o.size() > 0) {
                        for (int i = 0; i < o.size(); i++) {
                            HistoryItem item = new HistoryItem();
                            // ubNumber is unboxed to int and type is read as a String, both
                            // straight from the raw map. The creation time comes from an AVObject
                            // built from the same map.
                            int ubNum = (int) o.get(i).get("ubNumber");
                            Log.e("ubNum", ubNum + "");
                            String type = (String) o.get(i).get("type");
                            AVObject aVObject = new AVObject();
                            AVUtils.copyPropertiesFromMapToAVObject(o.get(i),aVObject);
                            Date record = aVObject.getCreatedAt();
                            item.setAmount(ubNum);
                            item.setType(type);
                            item.setTime(record);
                            records.add(item);
                        }
                    }

                    adapter.setItems(records);
                    // The current page selects the completion code: 111 for a first-page result
                    // and 333 for any later page.
                    handler.sendEmptyMessage(page == 1 ? 111 : 333);

                } else {
                    ToastUtils.showError(e);
                    // On failure the rows already shown are kept, and 222 or 444 ends the matching
                    // gesture.
                    handler.sendEmptyMessage(page == 1 ? 222 : 444);
                }
            }
        });

    }
}
