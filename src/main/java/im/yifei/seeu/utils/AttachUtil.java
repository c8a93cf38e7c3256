package im.yifei.seeu.utils;

import android.widget.AbsListView;

import util.ListViewUtils;

/**
 * Whether a list shows its top, under the name the older profile tabs call.
 */
public class AttachUtil {

    public static boolean isAdapterViewAttach(AbsListView view) {
        return ListViewUtils.isAtTop(view);
    }
}
