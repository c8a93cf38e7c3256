package im.yifei.seeu.module.easemob.activity;

import android.view.View;

import com.easemob.chat.EMMessage;

import im.yifei.seeu.app.BaseActivity;

/**
 * Base of the chat screens.
 */
public class BaseEaseActivity extends BaseActivity {

    /**
     * A message for another conversation than the one on screen gets the app's notice.
     */
    protected void notifyNewMessage(EMMessage message) {
        showNotification(message);
    }

    /**
     * 返回
     */
    public void back(View view) {
        finish();
    }
}
