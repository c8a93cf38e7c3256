/*
 * Saves a ListView's approximate pixel scroll position when scrolling settles and can scroll back
 * by that distance later. trackScroll must be called first for restoreScroll to have anything
 * other than 0 to use.
 */
package im.yifei.seeu.module.common;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListScrollTracker {
    ListView listView;
    private int scrollOffset;

    public ListScrollTracker(ListView listView) {
        this.listView = listView;
    }

    public void restoreScroll() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                // The saved distance is applied relative to where the list is now, so it returns
                // to the saved place only when the list starts from the top.
                listView.smoothScrollBy(scrollOffset, 1);
            }
        });
    }

    public void trackScroll() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // State 0 is SCROLL_STATE_IDLE, so the offset is recorded only once the list stops
                // moving.
                if (i == 0) {
                    scrollOffset = computeScrollOffset();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
    }

    /**
     * Assumes every row is as tall as the first visible child. For example, position 3 with height
     * 100 and top -20 gives 20 + 300 = 320. An empty list gives 0.
     */
    public int computeScrollOffset() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }
}
