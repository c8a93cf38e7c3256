package im.yifei.seeu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView inside a MocPullToRefreshLayout: pulls down at its top, up at its end.
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return atBottom(this);
    }

    /**
     * An empty list counts as at its top.
     */
    static boolean atTop(AbsListView list) {
        if (list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    /**
     * An empty list has no end to load after.
     */
    static boolean atBottom(AbsListView list) {
        if (list.getCount() == 0 || list.getLastVisiblePosition() != list.getCount() - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
