/*
 * Signs the user out of both the cloud account and the chat service as soon as the screen is
 * created. It then shows a single OK text that opens the login input screen and closes this one.
 * Along the way it clears the application's init flag and sends two broadcasts, so receivers
 * elsewhere can tear down their screens.
 */
package im.yifei.seeu.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.easemob.chat.EMChatManager;

import im.yifei.seeu.R;
import im.yifei.seeu.app.SeeUApplication;
import im.yifei.seeu.util.Analytics;
import im.yifei.seeu.module.launch.activity.LoginInputActivity;

public class AccountOfflineActivity extends FragmentActivity {
	
	TextView okText;
	RelativeLayout accountLayout;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_offline);
        okText =  (TextView) findViewById(R.id.okTV);
        accountLayout = (RelativeLayout) findViewById(R.id.accountRL);
        logoutAccount();
        // The empty listener makes the layout clickable, so taps on it are consumed and do
        // nothing.
        accountLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        okText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountOfflineActivity.this, LoginInputActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	private void logoutAccount() {
		AVUser.logOut();
		EMChatManager.getInstance().logout();
		// The application-wide init flag is reset so later startup code treats the app as not
		// initialised.
		SeeUApplication.getInstance().appInited = false;
    	Intent it = new Intent();
		it.setAction("mainActivityfinish");
		sendBroadcast(it);
		Analytics.trackError("application发送挂断视频的广播", "发送挂断视频的广播");
		sendBroadcast(new Intent("ActivityDestory"));
    }

	/**
	 * Returning false without calling the default key handling skips the normal back behaviour,
	 * leaving the OK text as the way out.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
    
}
