/*
 * Passes tag and message straight to android.util.Log at error or verbose level.
 */
package im.yifei.seeu.tool;

import android.util.Log;

public class AppLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
