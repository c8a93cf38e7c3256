/*
 * Shows a web page inside the app. start() puts the URL under "webUrl", and onCreate reads it
 * back, finds the views, attaches the two clients and then loads the page. The back, forward and
 * refresh buttons and the system back key all move through the WebView's own history. The chrome
 * client drives the progress bar and the title, and it also updates the buttons' selected state.
 */
package im.yifei.seeu.module.prepare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.BaseActivity;

public class BanarDetailActivity extends BaseActivity implements View.OnClickListener{

    private ProgressBar progressBar;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView freshButton;
    private TextView titleView;
    private UrlWebViewClient webViewClient;
    private ProgressChromeClient chromeClient;
    private WebView webView;
    private String webUrl;

    /**
     * Pass the URL under the key "webUrl", because onCreate reads it back with that exact key.
     */
    public static void start(Context context, String webUrl) {
        Intent starter = new Intent(context, BanarDetailActivity.class);
        starter.putExtra("webUrl", webUrl);
        context.startActivity(starter);
    }

    /**
     * 设置WebView
     */
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // webViewClient and chromeClient are created in findViews, so findViews must run before
        // this method or null clients are set.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        // All three buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        freshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
    }

    private void findViews() {
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        freshButton = (ImageView) findViewById(R.id.iv_web_fresh);
        backButton = (ImageView) findViewById(R.id.iv_web_back);
        forwardButton = (ImageView) findViewById(R.id.iv_web_froward);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webView);
        webViewClient = new UrlWebViewClient();
        chromeClient = new ProgressChromeClient();
    }

    /**
     * 回退
     */
    @Override
    public void onBackPressed() {
        // The system back key steps back through the page history first and leaves the activity
        // only when there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Back and forward do nothing when there is no history in that direction. Refresh always
        // reloads the current page.
        switch (v.getId()) {
            case R.id.iv_web_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.iv_web_froward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.iv_web_fresh:
                webView.reload();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banar_detail);
        webUrl = getIntent().getStringExtra("webUrl");
        // The order matters: findViews fills the fields, setupWebView uses them, and the URL loads
        // only after the clients are attached, so the first page also reports progress and title.
        findViews();
        setupWebView();

        webView.loadUrl(webUrl);
    }

    class UrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link is loaded in this same WebView, and true is returned to mark it handled,
            // so navigation stays on this screen.
            view.loadUrl(url);
            return true;
        }
    }

    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides and the buttons reflect the history. For example, after
            // following one link back becomes selected and forward does not.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                backButton.setSelected(webView.canGoBack());
                forwardButton.setSelected(webView.canGoForward());
            } else {
                // Below 100 the bar shows and tracks the load percentage.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title bar follows each page's document title.
            titleView.setText(title);
        }


    }
}
