package im.yifei.seeu.module.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.module.mall.adapter.ExtractHistoryAdapter;
import im.yifei.seeu.module.mall.bean.CashOutRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the user's cash-out records. onCreate binds the ListView and attaches an
 * ExtractHistoryAdapter, then calls the "GetCertificateUserCashRecord" cloud function with no
 * parameters. Each returned map becomes a CashOutRecord through CashOutRecord.fromMap, and the
 * accumulated list is handed to the adapter. A failed call only shows the error.
 */
public class ExtractHistoryActivity extends BaseActivity {

    @Bind(R.id.listView) ListView listView;

    ExtractHistoryAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, ExtractHistoryActivity.class);
        context.startActivity(intent);
    }

    List<CashOutRecord> records = new ArrayList<CashOutRecord>();

    private void loadRecords() {
        AVCloud.callFunctionInBackground("GetCertificateUserCashRecord", null, new FunctionCallback() {

            @Override
            public void done(Object o, AVException e) {
                // The cast happens before the error check; casting a null result is harmless, and
                // the list is used only on success.
                List<HashMap> list = (List<HashMap>) o;
                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        CashOutRecord record = CashOutRecord.fromMap(list.get(i));
                        records.add(record);
                    }
                    // The adapter receives the whole records list after all the maps are
                    // converted.
                    adapter.setItems(records);
                    if (adapter.getCount() == 0) {
                    }
                } else {
                    showError(e);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_history);
        ButterKnife.bind(this);

        // The adapter must exist before loadRecords, because the callback hands the records to it.
        adapter = new ExtractHistoryAdapter(this);
        listView.setAdapter(adapter);
        loadRecords();
    }
}
