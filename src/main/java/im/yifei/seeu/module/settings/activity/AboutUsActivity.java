/*
 * Shows an about screen in which a transparent WebView renders a bundled HTML asset and a text
 * view shows the installed app's version name. onCreate inflates the layout and calls initViews to
 * bind the views, start loading the page and wire the back image to finish(). Only then does it
 * read the version from the package manager, because versionText must already be bound.
 */
package im.yifei.seeu.module.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 返回按钮
     */
    private ImageView exitButton;

    RelativeLayout existLayout;

    private TextView versionText;
    private WebView webView;


    /**
     * The context must be an Activity because it is cast to apply the slide-in animation.
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance in the task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.normal_in_from_right,
                R.anim.normal_out_to_left);
    }

    public void initViews() {
        existLayout = (RelativeLayout) findViewById(R.id.relative_exist);
        exitButton = (ImageView) findViewById(R.id.iv_about_exist);
        versionText = (TextView) findViewById(R.id.tv_version);
        webView = (WebView) findViewById(R.id.web);
        // Zero is a fully transparent colour, so the layout's own background shows behind the
        // page.
        webView.setBackgroundColor(0); // 设置背景色
        webView.loadUrl("file:///android_asset/aboutus.html");
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_about_exist:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initViews();
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // Looks up the app's own package with no extra flags. If the lookup throws, the
            // exception is only logged and the version text keeps whatever the layout set.
            info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            int verCode = info.versionCode;
            versionText.setText("当前版本：" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
