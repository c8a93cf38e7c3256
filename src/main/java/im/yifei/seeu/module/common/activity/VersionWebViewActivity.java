/*
 * Shows a fixed web page inside a full-screen WebView. onCreate enables JavaScript, plugins, file
 * access, a wide viewport and zoom, then loads the page. It keeps every followed link inside the
 * same view and shows load error descriptions in a toast. Downloads go out through an ACTION_VIEW
 * intent, and onDestroy destroys the WebView.
 */
package im.yifei.seeu.module.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

public class VersionWebViewActivity extends BaseActivity {
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_version_webview);
        com.apkfuns.logutils.a_2.a("", "https://fir.im/APP_ID/dashboard" + "");

        webView=(WebView)findViewById(R.id.wb_version);
        WebChromeClient wvcc = new WebChromeClient();

        webView.setWebChromeClient(wvcc);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Together with setUseWideViewPort, this lays pages out at their own viewport width and
        // zooms them out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl("https://fir.im/APP_ID/dashboard");
        webView.setWebViewClient(new WebViewClient() {
            //Toast弹框形式提示加载错误界面
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(VersionWebViewActivity.this, "" + description,
                        Toast.LENGTH_SHORT).show();
            }

            //所有链接跳转会走此方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of letting the system pick another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // The download URL is wrapped in an ACTION_VIEW intent, so whichever app handles
                // that URL receives it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before the activity's own teardown in super.onDestroy runs.
        webView.destroy();
        super.onDestroy();
    }

}
