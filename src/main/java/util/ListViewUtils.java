/*
 * Treats a null or empty list as at the top; otherwise it checks the first shown child's top,
 * where 0 gives true and -12 gives false.
 */
package util;

import android.widget.AbsListView;

public class ListViewUtils {

    public static boolean isAtTop(AbsListView absListView) {
        if (absListView != null && absListView.getChildCount() > 0) {
            int top = absListView.getChildAt(0).getTop();
            return top >= 0;
        } else {
            return true;
        }
    }
}
