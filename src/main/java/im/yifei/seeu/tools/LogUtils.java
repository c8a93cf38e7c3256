/*
 * Forwards a log text to util.LogUtils.log under this package's name.
 */
package im.yifei.seeu.tools;

public class LogUtils {

    public static void log(String data) {
        util.LogUtils.log(data);
    }
}
