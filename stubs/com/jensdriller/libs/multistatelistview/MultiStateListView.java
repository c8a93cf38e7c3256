// Stand-in for MultiStateListView: a ListView with a footer that shows the loading, empty or error state.
package com.jensdriller.libs.multistatelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MultiStateListView extends ListView {
    private final TextView stateView;
    private ListAdapter content;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (content != null && content.getCount() > 0) {
                stateView.setVisibility(GONE);
            }
        }
    };

    public MultiStateListView(Context context) {
        this(context, null);
    }

    public MultiStateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateView = new TextView(context);
        stateView.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        stateView.setPadding(padding, padding, padding, padding);
        stateView.setVisibility(GONE);
        addFooterView(stateView, null, false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (content != null) content.unregisterDataSetObserver(observer);
        content = adapter;
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerDataSetObserver(observer);
    }

    /** The state footer; it is what a click on the empty or error state reaches. */
    @Override
    public View getEmptyView() {
        return stateView;
    }

    /** showLoadingView */
    public void a() {
        show("加载中...");
    }

    /** showEmptyView */
    public void b() {
        show("暂无记录");
    }

    /** showErrorView */
    public void c() {
        show("加载失败，点击重试");
    }

    private void show(String text) {
        stateView.setText(text);
        stateView.setVisibility(VISIBLE);
    }
}
