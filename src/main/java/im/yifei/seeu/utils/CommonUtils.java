package im.yifei.seeu.utils;

import android.content.Context;

/**
 * Network check under the name PrepareSquareFragment calls.
 */
public class CommonUtils {

    public static boolean isNetWorkConnected(Context context) {
        return util.CommonUtils.isNetworkAvailable(context);
    }
}
