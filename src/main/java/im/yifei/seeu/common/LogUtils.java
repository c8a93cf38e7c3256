/*
 * Passes a message straight through to util.LogUtils.log, with no tag or formatting added.
 */
package im.yifei.seeu.common;

public class LogUtils {

    public static void log(String data) {
        util.LogUtils.log(data);
    }
}
