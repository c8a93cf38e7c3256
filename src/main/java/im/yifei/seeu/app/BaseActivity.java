/*
 * Base screen for subclasses, sharing common behaviour: it locks portrait orientation, records the
 * resumed instance in a static field, offers toast and loading-dialog helpers, posts a transient
 * chat notification, and wires back buttons to finishSelf. Lifecycle order matters. onCreate
 * creates the notification manager, the loading dialog and a receiver for the "ActivityDestory"
 * broadcast, and onDestroy unregisters that receiver. onResume records the instance, and onPause
 * clears it only if it is still the recorded one. Sending that broadcast finishes every instance
 * that lies between onCreate and onDestroy.
 */
package im.yifei.seeu.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;

import im.yifei.seeu.R;
import im.yifei.seeu.config.api.ErrorMessages;
import im.yifei.seeu.module.prepare.PrepareMainActivity;
import im.yifei.seeu.module.videocall.activity.CallActivity;
import im.yifei.seeu.module.videocall.activity.FriendsVideoActivity;
import im.yifei.seeu.module.videocall.activity.VideoBaseActivity;
import util.CommonUtils;
import im.yifei.seeu.widget.LoadingDialog;

public class BaseActivity extends FragmentActivity {
    /**
     * Set in onResume and cleared in onPause, so it holds a resumed screen or null. It is static
     * and shared by all subclasses.
     */
    private static BaseActivity currentActivity = null;
    protected NotificationManager notificationManager;
    public DestoryBroadCast destroyReceiver;
    private LoadingDialog loadingDialog;

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void showError(AVException e) {
        Toast.makeText(this, ErrorMessages.getErrorMessage(e), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a notification whose ticker is the sender id followed by the message summary, then
     * posts it under id 11.
     */
    protected void showNotification(EMMessage message) {
        // 判断app是否在前台
        if (EasyUtils.isAppRunningForeground(this)) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(getApplicationInfo().icon);
            String ticker = CommonUtils.getMessageSummary(message, this);
            String st = getResources().getString(R.string.expression);
            if (message.getType() == EMMessage.Type.TXT){
                // Text messages have each bracketed token of two or three characters replaced by
                // the expression string, e.g. "hi [ab]" becomes "hi " plus that string, while
                // "[abcd]" is left alone.
                ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
            }
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setAutoCancel(true);
            mBuilder.setTicker(message.getFrom() + ": " + ticker);
            Intent intent = new Intent(this, PrepareMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ONE_SHOT lets this tap intent, which opens PrepareMainActivity in a new task,
            // fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 11, intent, PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(pendingIntent);
            Notification notification = mBuilder.build();
            notificationManager.notify(11, notification);
            // Cancelling right after notify removes the entry from the notification list. Reusing
            // id 11 also makes each call replace the previous one.
            notificationManager.cancel(11);
        }
    }


    public void showToast(String message) {
        showToastWithDuration(message, Toast.LENGTH_SHORT);
    }

    public void showToastWithDuration(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    public void showLoadingWithMessage(String message) {
        // onCreate already builds a dialog, but onDestroy sets it to null, so a later call builds
        // a fresh one here.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showWithMessage(message);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 实现返回按钮单击事件
     */
    protected void finishSelf() {
        finish();
    }

    // The content frame, whose context is this screen (the decor view's is not, from Android 7 on).
    public View getRootView() {
        return this.findViewById(android.R.id.content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results act. Request code 99 passes RESULT_OK up to this screen's caller
        // and closes it; the video request code does nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == FriendsVideoActivity.VIDEO_REQUEST_CODE) {
            } else if (requestCode == 99) {
                this.setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Every subclass is locked to portrait, and this is set before super.onCreate runs.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(arg0);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        loadingDialog = new LoadingDialog(this);
        destroyReceiver = new DestoryBroadCast();// 初始化
        IntentFilter destroyFilter = new IntentFilter();
        destroyFilter.addAction("ActivityDestory");
        // Any broadcast with this action finishes this screen through DestoryBroadCast, until
        // onDestroy unregisters it.
        registerReceiver(destroyReceiver, destroyFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(destroyReceiver);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Dropping the reference makes showLoading build a new dialog instead of reusing this
        // screen's.
        loadingDialog = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        com.f.a.b_2.a(this);
        // The field is cleared only if it is still this instance, since another screen may have
        // replaced it.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().activityResumed();
        com.f.a.b_2.b(this);
        currentActivity = this;
        // Resuming any screen other than a call screen resets the shared call status to NONE.
        if (!(this instanceof CallActivity)) {
            VideoBaseActivity.callStatus = VideoBaseActivity.Status.NONE;
        }
    }

    /**
     * Inner, non-static receiver, so it can finish its enclosing screen. Each instance registers
     * its own.
     */
    public class DestoryBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so views with ids iv_back or back that were added after
        // onCreate still get a listener; setting it again replaces the old one.
        View backView = findViewById(R.id.iv_back);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routed through finishSelf so subclasses can override what back does.
                    finishSelf();
                }
            });
        }
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishSelf();
                }
            });
        }
    }
}
