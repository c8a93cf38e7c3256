// Stand-in for the payment screen (billing) that ChoosePayActivity hands a charge to: no payment is made here; it answers with what became of the charge at the pay endpoint, which leaves it unpaid.
package im.yifei.seeu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVOSCloud;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Takes the charge (extra com.pingplusplus.android.PaymentActivity.CHARGE) and returns RESULT_OK
 * with pay_result: "invalid" for a reply that is no charge, "success" only when the pay endpoint
 * reports the charge paid, else "fail" (unpaid).
 */
public class WXPayEntryActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject charge = null;
        try {
            charge = JSON.parseObject(getIntent().getStringExtra(EXTRA_CHARGE));
        } catch (RuntimeException e) {
            // not a charge
        }
        if (charge == null || charge.getString("id") == null) {
            answer("invalid", "no charge");
            return;
        }
        final String id = charge.getString("id");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean paid = false;
                try {
                    String base = System.getProperty(AVOSCloud.SERVER_URL_PROPERTY, AVOSCloud.DEFAULT_SERVER_URL);
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + "/pay/" + id).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        paid = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBooleanValue("paid");
                    }
                } catch (Exception e) {
                    // unknown: unpaid
                }
                final boolean done = paid;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(done ? "success" : "fail", done ? "" : "unpaid");
                    }
                });
            }
        }).start();
    }

    private void answer(String result, String message) {
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", message);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
