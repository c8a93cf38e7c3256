/*
 * Shows help as a local HTML page in a WebView.
 */
package im.yifei.seeu.module.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

/**
 * 帮助页面
 */
public class HelpActivity extends BaseActivity {

    /**
     * CLEAR_TOP reuses an open instance; the slide transition matches the other screens.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.normal_in_from_right, R.anim.normal_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        WebView webView = (WebView) findViewById(R.id.web);
        // The page is read from the app's bundled assets, so it needs no network.
        webView.loadUrl("file:///android_asset/help.html");
    }
}
