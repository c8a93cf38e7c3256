/*
 * Entry screen shown when nobody is signed in; it opens either LoginInputActivity or
 * RegisterPhoneActivity. It registers a receiver for "loginbeforfinish" in onCreate and removes it
 * in onDestroy, so it closes itself once a login or sign-up broadcasts that action.
 */
package im.yifei.seeu.module.launch.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

/**
 * 未登录时的入口：登录或注册
 */
public class LoginNotActivity extends BaseActivity implements View.OnClickListener {
    private ReceiveBroadCast receiver;

    /**
     * CLEAR_TOP reuses an instance already in the stack instead of stacking a second one.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LoginNotActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Same as start, plus the slide transition.
     */
    public static void launch(FragmentActivity activity) {
        start(activity);
        activity.overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                LoginInputActivity.start(this, null);
                break;
            case R.id.tv_register:
                RegisterPhoneActivity.start(this);
                break;
        }
        // Applies to both buttons, since it runs after either branch.
        overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_not);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        // 登录或注册完成后关闭
        receiver = new ReceiveBroadCast();
        registerReceiver(receiver, new IntentFilter("loginbeforfinish"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver lives only as long as this screen.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
