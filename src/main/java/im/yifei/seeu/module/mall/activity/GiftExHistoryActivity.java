/*
 * Shows the user's gift exchange history as a paged pull-to-refresh list. loadHistory requests the
 * page held in the page field from CloudApi2.getPointsRecord and turns each raw map into an
 * ExchangeRecord in records, the list the adapter shares. It then posts a numeric code to
 * messageHandler, which ends the refresh or load-more animation and refreshes the adapter.
 * onRefresh resets page to 1 and onLoadMore increments it before loading. A failed or empty later
 * page steps page back, so the next load-more asks for the same page again.
 */
package im.yifei.seeu.module.mall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.mall.adapter.ExchangeHistoryAdapter;
import im.yifei.seeu.module.mall.bean.ExchangeRecord;
import im.yifei.seeu.widget.MocPullToRefreshLayout;
import im.yifei.seeu.widget.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftExHistoryActivity extends BaseActivity implements View.OnClickListener, MocPullToRefreshLayout.OnRefreshListener {

    View backButton;
    private PullableListView listView;
    private MocPullToRefreshLayout refreshLayout;
    ExchangeHistoryAdapter adapter;
    List<ExchangeRecord> records = new ArrayList<>();
    /**
     * This is the 1-based page of the latest request: page 1 replaces the list and higher pages
     * append to it.
     */
    int page = 1;

    private void loadHistory() {
        CloudApi2.getPointsRecord(page, new ApiCallback<List<HashMap>>() {
            @Override
            public void onError(AVException e) {
                showError(e);

                // A failed load-more rolls the page back, so after a failed request for page 3 the
                // next pull asks for page 3 again. Code 444 ends load-more and 222 ends the
                // refresh, each with result 1.
                if (page > 1) {
                    page--;
                    messageHandler.sendEmptyMessage(444);
                } else {
                    messageHandler.sendEmptyMessage(222);
                }
            }

            @Override
            public void onSuccess(List<HashMap> result) {
                // Page 1 clears records first, so a refresh replaces the list rather than
                // appending to it.
                if (page == 1) {
                    records.clear();
                    for (int i = 0; i < result.size(); i++) {
                        ExchangeRecord exchangeRecord = new ExchangeRecord();
                        exchangeRecord.setName((String) result.get(i).get("presentName"));
                        // The (int) cast unboxes the value, so presentPoints must arrive as an
                        // Integer.
                        exchangeRecord.setPoints((int)result.get(i).get("presentPoints"));
                        exchangeRecord.setObjectId((String) result.get(i).get("presentObjectId"));
                        String status = (String) result.get(i).get("exchangeStatus");
                        // Only the exact string "success" marks a record successful; a null or any
                        // other status counts as not successful.
                        if (status != null && status.equals("success")) {
                            exchangeRecord.setSuccess(true);
                        } else {
                            exchangeRecord.setSuccess(false);
                        }
                        // Copying the map into an AVObject lets the typed getters getDate and
                        // getAVFile read the exchangeTime and presentImage fields.
                        AVObject avObject = new AVObject();
                        AVUtils.copyPropertiesFromMapToAVObject(result.get(i), avObject);
                        if (avObject.getDate("exchangeTime") != null) {
                            exchangeRecord.setExchangeTime(avObject.getDate("exchangeTime"));
                        }
                        // Without an image the URL is an empty string rather than null; otherwise
                        // a 100x100 thumbnail URL is used.
                        if (avObject.getAVFile("presentImage") == null) {
                            exchangeRecord.setImageUrl("");
                        } else {
                            exchangeRecord.setImageUrl(avObject.getAVFile("presentImage").getThumbnailUrl(false, 100, 100));
                        }
                        records.add(exchangeRecord);
                    }
                    messageHandler.sendEmptyMessage(111);
                } else {
                    // An empty later page means nothing more to load: page steps back, for example
                    // from 4 to 3, and code 555 ends load-more with result 2.
                    if (result.size() == 0) {
                        page--;
                        messageHandler.sendEmptyMessage(555);
                    } else {
                        // This uses the same mapping as the page-1 branch, but the records are
                        // appended after those of earlier pages.
                        for (int i = 0; i < result.size(); i++) {
                            ExchangeRecord exchangeRecord = new ExchangeRecord();
                            exchangeRecord.setName((String) result.get(i).get("presentName"));
                            exchangeRecord.setPoints((int)result.get(i).get("presentPoints"));
                            exchangeRecord.setObjectId((String) result.get(i).get("presentObjectId"));

                            String status = (String) result.get(i).get("exchangeStatus");
                            if (status != null && status.equals("success")) {
                                exchangeRecord.setSuccess(true);
                            } else {
                                exchangeRecord.setSuccess(false);
                            }
                            AVObject avObject = new AVObject();
                            AVUtils.copyPropertiesFromMapToAVObject(result.get(i), avObject);
                            if (avObject.getDate("exchangeTime") != null) {
                                exchangeRecord.setExchangeTime(avObject.getDate("exchangeTime"));
                            }
                            if (avObject.getAVFile("presentImage") == null) {
                                exchangeRecord.setImageUrl("");
                            } else {
                                exchangeRecord.setImageUrl(avObject.getAVFile("presentImage").getThumbnailUrl(false, 100, 100));
                            }
                            records.add(exchangeRecord);
                        }
                        messageHandler.sendEmptyMessage(333);
                    }
                }
            }
        });
    }

    /**
     * The handler is created while the activity is constructed, so it uses that thread's Looper
     * and the view updates run there. Codes 111 and 333 report success for refresh and load-more
     * and also refresh the adapter; 222 and 444 report their failures.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive while refreshLayout is null are dropped.
            if (null != refreshLayout) {
                switch (msg.what) {
                    case 111:
                        refreshLayout.refreshFinish(0);
                        adapter.notifyDataSetChanged();
                        break;
                    case 222:
                        refreshLayout.refreshFinish(1);
                        break;
                    case 333:
                        refreshLayout.loadMoreFinish(0);
                        adapter.notifyDataSetChanged();
                        break;
                    case 444:
                        refreshLayout.loadMoreFinish(1);
                        break;
                    case 555:
                        refreshLayout.loadMoreFinish(2);

                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
            // Returning false hands the message on to the Handler's own handleMessage, which does
            // nothing more for a plain Handler.
            return false;
        }
    });

    @Override
    public void onRefresh(MocPullToRefreshLayout p) {
        // 刷新操作
        page = 1;
        loadHistory();
    }

    @Override
    public void onLoadMore(MocPullToRefreshLayout p) {
        // 加载操作
        page++;
        loadHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_gift_history);
        backButton = findViewById(R.id.iv_back);
        listView = (PullableListView) findViewById(R.id.listView);
        refreshLayout = (MocPullToRefreshLayout) findViewById(R.id.refresh_view);
        adapter = new ExchangeHistoryAdapter(this, records);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        backButton.setOnClickListener(this);

        // The first load runs with page 1 and reports through code 111 or 222, the same way a
        // pull-to-refresh does.
        loadHistory();
    }
}
