/*
 * Writes a debug-level Android log entry with the caller's tag through Log.d.
 */
package im.yifei.seeu.log;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
