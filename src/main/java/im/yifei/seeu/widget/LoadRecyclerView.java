/*
 * Tells its listener to load more whenever a scroll toward the end leaves the adapter's last item
 * on screen. onScrolled runs after each scroll step and compares the adapter position of the last
 * laid-out child with the adapter's last index.
 */
package im.yifei.seeu.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that asks its listener for more items each time a scroll shows its last item.
 */
public class LoadRecyclerView extends RecyclerView {
    private OnLoadListener onLoadListener;

    public interface OnLoadListener {
        void onLoadMore();
    }

    public LoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only a scroll to the right or down counts. A zero scroll is skipped too, such as the
        // callback RecyclerView may send after a layout. Without a listener, children or an
        // adapter there is nothing to compare.
        if (onLoadListener == null || (dx <= 0 && dy <= 0) || getChildCount() == 0 || getAdapter() == null) {
            return;
        }
        // The last child in child order stands for the last item shown.
        int lastShown = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        // This fires on every qualifying scroll step while the last item stays visible, not just
        // once, so the listener has to cope with repeated calls.
        if (lastShown == getAdapter().getItemCount() - 1) {
            onLoadListener.onLoadMore();
        }
    }
}
