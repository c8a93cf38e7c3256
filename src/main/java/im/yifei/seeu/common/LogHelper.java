/*
 * Forwards a debug message unchanged to util.LogUtils.log and adds nothing of its own.
 */
package im.yifei.seeu.common;

public class LogHelper {

    public static void log(String data) {
        util.LogUtils.log(data);
    }
}
