package im.yifei.seeu.module.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.apkfuns.logutils.LogUtils;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.okhttp.MediaType;
import com.avos.avoscloud.okhttp.OkHttpClient;
import com.avos.avoscloud.okhttp.Request;
import com.avos.avoscloud.okhttp.RequestBody;
import com.avos.avoscloud.okhttp.Response;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.module.mall.bean.ChargeType;
import util.ToastUtils;

import java.io.IOException;

/**
 * Shows the chosen charge type and lets the user pick one of three payment channels. On pay, a
 * background task posts a JSON payment request to the cloud server's "/pay/" path. The returned
 * charge string is passed to the app's WXPayEntryActivity with request code 1. A "success"
 * pay_result then opens AccountActivity and finishes. The channel areas are unhooked while a
 * request runs, and rewired when it fails or any activity result arrives.
 */
public class ChoosePayActivity extends BaseActivity implements View.OnClickListener {
    public static String payUrl = "https://payments.example/pay/";
    private ImageView backButton;
    private ImageView alipayIcon, wechatIcon, unionPayIcon;
    private LinearLayout alipayArea, wechatArea, unionPayArea;
    private TextView amountText, priceText, payButton;
    private ChargeType chargeType;

    /**
     * The ChargeType travels as a Parcelable extra that onCreate reads back. The context must be
     * an Activity, since it is cast to call startActivityForResult with request code 99.
     */
    public static void start(Context context, ChargeType type) {
        Intent intent = new Intent(context, ChoosePayActivity.class);
        intent.putExtra("chargeType", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Activity) context).startActivityForResult(intent, 99);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    /**
     * Blocks on a synchronous call, so it is used only from PaymentTask.doInBackground and never
     * on the UI thread. A new OkHttpClient is built for each request. Any status outside 200–299
     * throws an IOException; a 404, for example, yields "Unexpected HTTP status 404".
     */
    private static String postJson(String url, String json) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        if (response.code() < 200 || response.code() >= 300) {
            throw new IOException("Unexpected HTTP status " + response.code());
        }
        return response.body().string();
    }

    private void showChargeInfo() {
        // %d needs amount to be an integer type; with amount 60 this reads 购买60个U币.
        amountText.setText(String.format("购买%d个U币", chargeType.amount));
        priceText.setText(chargeType.price + "元");
        payButton.setText(chargeType.price + "元 确定支付");
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        alipayArea.setOnClickListener(this);
        unionPayArea.setOnClickListener(this);
        wechatArea.setOnClickListener(this);
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        alipayIcon = (ImageView) findViewById(R.id.zhifubao);
        wechatIcon = (ImageView) findViewById(R.id.weixin);
        unionPayIcon = (ImageView) findViewById(R.id.yinghanka);
        amountText = (TextView) findViewById(R.id.icon);
        priceText = (TextView) findViewById(R.id.rmb);
        payButton = (TextView) findViewById(R.id.pay);
        alipayArea = (LinearLayout) findViewById(R.id.ll_zhifubao);
        wechatArea = (LinearLayout) findViewById(R.id.ll_weixin);
        unionPayArea = (LinearLayout) findViewById(R.id.ll_yinhanka);
    }

    /**
     * Appends title and msg on their own lines, each only when it is non-empty, so three non-empty
     * parts give a three-line message. The dialog title is fixed and OK only dismisses.
     */
    public void showAlert(String message, String title, String msg) {
        String result = message;

        if (title != null && title.length() != 0) {
            result += "\n" + title;
        }
        if (msg != null && msg.length() != 0) {
            result += "\n" + msg;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ChoosePayActivity.this);
        builder.setMessage(result);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);

        // create dialog
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Restores the listeners that PaymentTask.onPreExecute removed, whatever the result is.
        alipayArea.setOnClickListener(this);
        wechatArea.setOnClickListener(this);
        unionPayArea.setOnClickListener(this);
        // Request code 1 matches the launch in onPostExecute. When the result is RESULT_OK, data
        // is dereferenced without a null check.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // Only the exact string "success" leaves this screen; any other pay_result stays
                // here with the channels re-enabled.
                if (result != null && result.equals("success")) {
                    Intent intent = new Intent(this, AccountActivity.class);
                    startActivity(intent);
                    finish();
                }
                //在支付成功跳转页面
            }
        }

    }

    /**
     * Holds the channel code sent in the request. onClick sets it together with selectedChannel.
     */
    String payChannel = "";

    /**
     * onPreExecute runs on the UI thread and disables the channel areas before the request starts.
     * doInBackground serializes the request with fastjson and posts it, returning null on any
     * exception. onPostExecute then either alerts and re-enables the areas, or launches the
     * payment activity with the charge.
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Integer, String> {
        @Override
        protected String doInBackground(PaymentRequest... paymentRequests) {
            String data = JSON.toJSONString(paymentRequests[0]);
            LogUtils.b(data);
            String rs = null;
            try {
                // The base URL is the system property named by AVOSCloud.SERVER_URL_PROPERTY, or
                // AVOSCloud's default when that property is unset, followed by "/pay/".
                rs = postJson(System.getProperty(AVOSCloud.SERVER_URL_PROPERTY, AVOSCloud.DEFAULT_SERVER_URL) + "/pay/", data);
                LogUtils.b(rs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rs;
        }

        @Override
        protected void onPostExecute(String s) {
            dismissLoading();

            // null covers network errors, non-2xx statuses and serialization failures alike.
            if (s == null) {
                showAlert("请求出错", "请检查URL", "URL无法获取charge");
                alipayArea.setOnClickListener(ChoosePayActivity.this);
                wechatArea.setOnClickListener(ChoosePayActivity.this);
                unionPayArea.setOnClickListener(ChoosePayActivity.this);
            } else {
                Log.d("charge", s);
                Intent intent = new Intent();
                String packageName = ChoosePayActivity.this.getPackageName();
                // The target class name is built from the app's own package name plus
                // ".wxapi.WXPayEntryActivity". The charge JSON goes under the PaymentActivity
                // CHARGE key.
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", s);
                ChoosePayActivity.this.startActivityForResult(intent, 1);
            }

        }

        @Override
        protected void onPreExecute() {
            alipayArea.setOnClickListener(null);
            wechatArea.setOnClickListener(null);
            unionPayArea.setOnClickListener(null);
            showLoading();
        }


    }

    /**
     * 0 means no channel is chosen yet; 1, 2 and 3 match the alipay, wx and upmp areas. The value
     * is only compared with 0 before paying.
     */
    private int selectedChannel = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_zhifubao:
                alipayIcon.setSelected(true);
                wechatIcon.setSelected(false);
                unionPayIcon.setSelected(false);
                selectedChannel = 1;
                payChannel = "alipay";
                break;
            case R.id.ll_weixin:
                alipayIcon.setSelected(false);
                wechatIcon.setSelected(true);
                unionPayIcon.setSelected(false);
                selectedChannel = 2;
                payChannel = "wx";
                break;
            case R.id.ll_yinhanka:
                alipayIcon.setSelected(false);
                wechatIcon.setSelected(false);
                unionPayIcon.setSelected(true);
                selectedChannel = 3;
                payChannel = "upmp";
                break;
            case R.id.pay:
                if (selectedChannel == 0) {
                    ToastUtils.showShort("请选择支付方式");
                } else {
                    Data data = new Data();
                    data.userObjId = User.getCurrentUser().getObjectId();
                    data.UbChargeTypeId = chargeType.objectId;
                    // The amount sent is price × 100, so a price of 6元 goes out as 600.
                    new PaymentTask().execute(new PaymentRequest(payChannel, price * 100, data));
                }
        }
    }

    /**
     * Set once in onCreate from the displayed price text.
     */
    int price = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosepay);
        // Must be read before showChargeInfo, which dereferences chargeType.
        chargeType = (ChargeType) getIntent().getParcelableExtra("chargeType");
        findViews();
        showChargeInfo();
        // Parses the text that showChargeInfo just wrote, so it must come after it. For example,
        // "6元" becomes "6" and then 6. A non-integer price text would throw NumberFormatException.
        price = Integer.parseInt(priceText.getText().toString().replace("元", ""));
        setListeners();
    }
}
