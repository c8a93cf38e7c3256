/*
 * Second step of phone registration, where the user types the SMS code sent to the number passed
 * in the "phone" extra. A 60 second countdown shows the waiting time; when it ends, the timer text
 * is swapped for a resend image whose tap restarts the timer and asks the cloud service for a new
 * code. The next image verifies the code and, on success, stops the timer and opens
 * RegisterActivity with the same phone. A receiver for the "loginbeforfinish" broadcast closes
 * this screen once RegisterActivity has logged the new user in. It is registered in onCreate and
 * released in onDestroy.
 */
package im.yifei.seeu.module.launch.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.RequestMobileCodeCallback;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.util.Analytics;
import util.CommonUtils;
import util.ToastUtils;

/**
 * 输入验证码界面
 */

public class RegistCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Hidden by default, so the last step stays unavailable.
     */
    private ImageView backButton;
    private ImageView userCodeImage;
    private ImageView overtimeImage;
    private ImageView nextImage;
    private TextView phoneText;
    private TextView timeText;
    private EditText codeEdit;
    /**
     * Replaced in onCreate by the "phone" extra before initViews shows it.
     */
    private String phone = "";
    private InputMethodManager inputMethodManager;
    private CodeCountDownTimer codeTimer;
    private ReceiveBroadCast receiver;


    /**
     * Context must be an Activity, because the cast for the slide transition throws
     * ClassCastException otherwise. CLEAR_TOP reuses an existing instance in the task and removes
     * the screens above it.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, RegistCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        userCodeImage = (ImageView) findViewById(R.id.iv_user_code);
        overtimeImage = (ImageView) findViewById(R.id.iv_overtime);
        nextImage = (ImageView) findViewById(R.id.iv_next);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        timeText = (TextView) findViewById(R.id.tv_time);
        codeEdit = (EditText) findViewById(R.id.et_code);
        // Shown with a fixed +86 prefix, so phone is expected to hold only the local number.
        phoneText.setText("+86 " + phone + "");
        // 60000 ms total with a tick every 1000 ms, so onTick fires roughly once per second until
        // onFinish.
        codeTimer = new CodeCountDownTimer(60000, 1000);
        codeTimer.start();
        backButton.setOnClickListener(this);
        overtimeImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(codeEdit, 2);
        inputMethodManager.toggleSoftInput(2, 1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                finish();
                overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
                break;
            case R.id.iv_next:
                // Without a network the tap ends here and the keyboard stays open.
                if (!CommonUtils.isNetworkAvailable(this)) {
                    ToastUtils.showShort("");
                    return;
                }
                inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                // The code is trimmed so stray spaces from typing or pasting do not fail the
                // check. The callback gets a null exception on success.
                AVOSCloud.verifyCodeInBackground(codeEdit.getText().toString().trim(), phone, new AVMobilePhoneVerifyCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            showToast("");
                            // Cancelling keeps onFinish from swapping the timer text for the
                            // resend image after the user has left.
                            codeTimer.cancel();
                            RegisterActivity.start(RegistCodeActivity.this, phone);
                            overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
                        } else {
                            showToast("");
                        }
                    }
                });
                break;
            case R.id.iv_overtime:
                // Undoes what onFinish did, so the timer text and next image show again while a
                // new code is pending.
                overtimeImage.setVisibility(View.GONE);
                nextImage.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                // CountDownTimer.start begins again from the full 60 seconds.
                codeTimer.start();
                AVOSCloud.requestSMSCodeInBackground(phone, null, "", 10, new RequestMobileCodeCallback() {
                    @Override
                    public void done(AVException avException) {
                        if (avException != null) {
                            showError(avException);
                            // On a failed request the countdown is stopped, so onFinish does not
                            // run for this attempt.
                            codeTimer.cancel();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        phone = getIntent().getStringExtra("phone");
        initViews();
        // Lets RegisterActivity close this screen by broadcasting "loginbeforfinish" after a
        // successful login.
        receiver = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginbeforfinish");
        registerReceiver(receiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. A receiver left registered past onDestroy leaks
        // the activity.
        unregisterReceiver(receiver);
        super.onDestroy();

    }

    /**
     * Records the event through Analytics, then finishes, so this screen leaves the back stack
     * once registration is complete.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Analytics.trackError("接收到销毁广播code", "销毁接收到code广播");
            finish();
        }
    }

    /**
     * Inner class, so it can change the outer activity's views directly on each tick and at the
     * end.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timeText.setVisibility(View.GONE);
            overtimeImage.setVisibility(View.VISIBLE);
            // Already finished at this point, so cancel only ensures no further callbacks.
            codeTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, padded to two digits: 9500 ms gives 9 and shows "09", and 45000
            // ms gives "45".
            long second = millisUntilFinished / 1000;
            timeText.setText("接收短信大约需要" + (second < 10 ? "0" : "") + second + "");
        }
    }

    /**
     * Back also cancels the countdown so its callbacks stop touching this screen's views.
     * Returning false leaves the event unconsumed for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            codeTimer.cancel();
            inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
            finish();
            overridePendingTransition(R.anim.normal_in_from_left, R.anim.normal_out_to_right);
        }
        return false;

    }
}
