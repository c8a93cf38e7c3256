/*
 * Splash screen that styles itself full screen with a red-tinted spinner, then sends the user on.
 * When the stored "LOGO 1.4" preference reads "true", it opens WelcomeActivity at once and writes
 * "false", so that path is taken only until something sets the flag back. Otherwise, after a one
 * second delay, a missing current user or one whose "resetPassword" field is true goes to
 * LoginNotActivity. A logged-in user goes to PrepareMainActivity and, when the launching intent
 * carries chat extras, also to the chat screen.
 */
package im.yifei.seeu.module.launch.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.avos.avoscloud.AVUser;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;
import im.yifei.seeu.app.PrefsHelper;
import im.yifei.seeu.module.easemob.activity.ChatActivity;
import im.yifei.seeu.module.prepare.PrepareMainActivity;

public class LogoActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in force when the window and views are
        // created.
        setTheme(R.style.AppBaseTheme);
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_logo);

        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        Drawable drawable = bar.getIndeterminateDrawable();
        // SRC_IN keeps the spinner's shape and alpha but replaces its colour with the red
        // resource.
        drawable.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);

        if (PrefsHelper.getPrefString(this, "LOGO 1.4").equals("true")) {
            startActivity(new Intent(this, WelcomeActivity.class));
            PrefsHelper.saveOption(this, "LOGO 1.4", "false");
            finish();
        } else {

            // The Handler is built on the main thread, so the runnable runs on the UI thread about
            // 1000 ms later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // A user flagged with resetPassword is treated like a logged-out user and sent
                    // to log in again.
                    if (AVUser.getCurrentUser() == null || AVUser.getCurrentUser().getBoolean("resetPassword")) {
                        LoginNotActivity.start(LogoActivity.this);
                        LogoActivity.this.overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
                        finish();
                    } else {
                        PrepareMainActivity.start(LogoActivity.this);
                        // opened from a chat notification: continue to the chat screen
                        if (getIntent().hasExtra("chatType")) {
                            ChatActivity.start3(LogoActivity.this, getIntent().getStringExtra("userId"),
                                    getIntent().getStringExtra("oppositeAvatar"), getIntent().getStringExtra("oppositeName"), getIntent().getStringExtra("objectId"));
                        }
                    }
                }
            }, 1000);
        }
    }
}
