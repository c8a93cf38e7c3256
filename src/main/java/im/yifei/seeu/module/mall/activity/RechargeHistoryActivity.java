/*
 * Shows the current user's U-coin recharge history in a list. onCreate wires the back button, the
 * adapter and an empty view, then calls loadRecords. loadRecords clears the list, shows the
 * loading indicator and asks CloudApi2 for the records. Each returned map is copied into an
 * AVObject and turned into a UCoinPurchase, and the whole list then goes to the adapter.
 */
package im.yifei.seeu.module.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUtils;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.mall.adapter.CommonHistoryAdapter;
import im.yifei.seeu.module.mall.bean.UCoinPurchase;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeHistoryActivity extends BaseActivity implements View.OnClickListener {
    public static void start(Context context) {
        context.startActivity(new Intent(context, RechargeHistoryActivity.class));
    }

    View backView;
    ListView listView;
    CommonHistoryAdapter adapter;
    View emptyView;
    List<UCoinPurchase> records = new ArrayList<>();

    /**
     * Runs once from onCreate; records is cleared first so that a repeated call does not append to
     * rows from an earlier load.
     */
    private void loadRecords() {
        records.clear();
        showLoading();
        final Context context = this;
        CloudApi2.getUbRechargeRecord(new ApiCallback<List<HashMap>>() {
            @Override
            public void onError(AVException e) {
                ToastUtils.showError(e);
                LogUtils.b(e);
                // The loading indicator is dismissed only while the activity is not finishing, and
                // this check is made on both the error and the success path.
                if (!((Activity) context).isFinishing()) {
                    dismissLoading();
                }
            }

            @Override
            public void onSuccess(List<HashMap> results) {

                for (int i = 0; i < results.size(); i++) {
                    AVObject record = new AVObject();
                    // Copying the raw map into an AVObject lets UCoinPurchase.fromObject build the
                    // entry from an AVObject rather than from the map.
                    AVUtils.copyPropertiesFromMapToAVObject(results.get(i), record);
                    UCoinPurchase coin = UCoinPurchase.fromObject(record);
                    records.add(coin);
                }

                adapter.setItems(records);
                if (!((Activity) context).isFinishing()) {
                    dismissLoading();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        backView = findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.listView);

        backView.setOnClickListener(this);

        adapter = new CommonHistoryAdapter(this);
        listView.setAdapter(adapter);

        emptyView = findViewById(R.id.empty);
        // The ListView shows this view in place of the rows whenever the adapter has no items, for
        // example after a result with no records.
        listView.setEmptyView(emptyView);

        loadRecords();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
