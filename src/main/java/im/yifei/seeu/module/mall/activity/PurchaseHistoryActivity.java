/*
 * Shows the user's ub consumption records in a plain ListView. onCreate binds VideoCostAdapter to
 * records and calls loadHistory, which clears the list and requests CloudApi2.getUbConsumeRecord.
 * Each returned map becomes an OrderDetail with the recipient's avatar, nickname, id, creation
 * time and the negated ubNumber, and the adapter is then notified. Errors are shown and logged,
 * and no entries are added.
 */
package im.yifei.seeu.module.mall.activity;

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
import im.yifei.seeu.module.mall.adapter.VideoCostAdapter;
import im.yifei.seeu.module.mall.bean.OrderDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchaseHistoryActivity extends BaseActivity implements View.OnClickListener {

    View backButton;
    ListView listView;
    VideoCostAdapter adapter;
    List<OrderDetail> records = new ArrayList<>();


    public static void start(Context context) {
        Intent intent = new Intent(context, PurchaseHistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Clearing before the request means a repeated call starts a fresh list instead of appending
     * to the previous results.
     */
    private void loadHistory() {
        records.clear();
        CloudApi2.getUbConsumeRecord(new ApiCallback<List<HashMap>>() {
            @Override
            public void onError(AVException e) {
                showError(e);
                LogUtils.b(e);
            }

            @Override
            public void onSuccess(List<HashMap> result) {
                for (int i = 0; i < result.size(); i++) {
                    OrderDetail orderDetail = new OrderDetail();
                    AVObject avObject = new AVObject();
                    // Copying the raw map into an AVObject lets getAVFile and getCreatedAt read
                    // the recipientAvatar file and the creation time.
                    AVUtils.copyPropertiesFromMapToAVObject(result.get(i), avObject);

                    // The avatar URL is an empty string when there is no avatar, otherwise a
                    // 100x100 thumbnail URL.
                    if (avObject.getAVFile("recipientAvatar") == null) {
                        orderDetail.setAvatarUrl("");
                    } else {
                        orderDetail.setAvatarUrl(avObject.getAVFile("recipientAvatar").getThumbnailUrl(false, 100, 100));
                    }

                    // The value is turned into text, parsed as an int, negated and turned back
                    // into text. A ubNumber of 30 is stored as "-30", and -30 as "30". A missing
                    // value becomes "null", and that or any other non-numeric text makes parseInt
                    // throw NumberFormatException.
                    orderDetail.setUbNumber(1 * Integer.parseInt("" + result.get(i).get("ubNumber")) * -1 + "");
                    orderDetail.setNickname((String) result.get(i).get("recipientNickname"));
                    orderDetail.setObjectId((String) result.get(i).get("recipientObjectId"));
                    orderDetail.setCreatedTime(avObject.getCreatedAt());

                    records.add(orderDetail);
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
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase_history);
        backButton = findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.listView);
        backButton.setOnClickListener(this);

        adapter = new VideoCostAdapter(this, records);
        listView.setAdapter(adapter);

        loadHistory();
    }
}
