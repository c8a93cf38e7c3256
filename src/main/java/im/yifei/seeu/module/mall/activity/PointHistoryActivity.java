/*
 * Lists the user's point reward records, fetched from CloudApi2.getChatPointsRecord. onCreate
 * binds a PointHistoryAdapter over records, makes a tap on the list's empty view reload, and
 * starts the first load. loadHistory calls the MultiStateListView methods a, b and c before the
 * request, on error, and when records is still empty after a success. Each success maps the
 * returned maps into VideoRewardRecord entries and then notifies the adapter.
 */
package im.yifei.seeu.module.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.jensdriller.libs.multistatelistview.MultiStateListView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.config.api.ApiCallback;
import im.yifei.seeu.config.api.CloudApi2;
import im.yifei.seeu.module.mall.adapter.PointHistoryAdapter;
import im.yifei.seeu.module.mall.bean.VideoRewardRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PointHistoryActivity extends BaseActivity implements View.OnClickListener {
    View backButton;
    MultiStateListView listView;
    PointHistoryAdapter adapter;
    List<VideoRewardRecord> records = new ArrayList<>();

    /**
     * No extras are needed, because the activity loads all of its data itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PointHistoryActivity.class);
        context.startActivity(intent);
    }

    private void loadHistory() {
        listView.a();
        CloudApi2.getChatPointsRecord(new ApiCallback<List<HashMap>>() {
            @Override
            public void onError(AVException e) {
                showError(e);
                listView.c();
            }

            @Override
            public void onSuccess(List<HashMap> result) {
                // Each map is converted by VideoRewardRecord.fromMap and appended to records; this
                // method does not clear the list.
                for (int i = 0; i < result.size(); i++) {
                    VideoRewardRecord rewardRecord = VideoRewardRecord.fromMap(result.get(i));
                    records.add(rewardRecord);
                }
                // The check runs on the whole list after appending, so an empty result only takes
                // this branch when nothing was loaded before.
                if (records.size() == 0) {
                    listView.b();
                }
                adapter.notifyDataSetChanged();
            }
        });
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

        setContentView(R.layout.activity_point_history);

        backButton = findViewById(R.id.iv_back);
        listView = (MultiStateListView) findViewById(R.id.listView);
        adapter = new PointHistoryAdapter(this, records);
        listView.setAdapter(adapter);
        // Tapping the list's empty view calls loadHistory again, which serves as a retry.
        listView.getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistory();
            }
        });
        backButton.setOnClickListener(this);

        loadHistory();
    }
}
