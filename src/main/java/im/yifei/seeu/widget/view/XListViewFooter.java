package im.yifei.seeu.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yifei.seeu.R;

/**
 * "Load more" footer of a list: a progress bar and a hint. Once setNoMore is called it says that
 * nothing is left.
 */
public class XListViewFooter extends LinearLayout {
    private View progressBar;
    private TextView hintView;
    private boolean noMore;

    public XListViewFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this);
        progressBar = findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
        stopLoading();
    }

    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText("正在加载...");
    }

    public void stopLoading() {
        progressBar.setVisibility(View.GONE);
        hintView.setText(noMore ? "暂无更多" : "查看更多");
    }

    public void setNoMore() {
        noMore = true;
        hintView.setText("暂无更多");
    }
}
