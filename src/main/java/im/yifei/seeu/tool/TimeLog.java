/*
 * Logs elapsed wall-clock time between marks through a singleton that is created on first use.
 * lastStart marks the current lap. start marks the session and is set only when it is zero.
 * markEnd(msg) reports seconds since the lap began, and markEnd(msg, done) reports seconds since
 * the session began.
 */
package im.yifei.seeu.tool;

import com.apkfuns.logutils.LogUtils;

public class TimeLog {
    private static TimeLog instance;
    long lastStart;
    long start = 0;
    private TimeLog() {
    }

    public static TimeLog getInstance() {
        if (instance == null) {
            instance = new TimeLog();
        }
        return instance;
    }
    
    /**
     * Clears the session start whatever the flag is, so the next markStart begins both a new
     * session and a new lap.
     */
    public void markStart(boolean restart) {
        start = 0;
        markStart();
    }
    public void markStart() {
        if (start == 0){
            start = lastStart = System.currentTimeMillis();
        }
        lastStart = System.currentTimeMillis();
        LogUtils.e("start " + lastStart);
    }

    public void markEnd(String msg) {
        long now = System.currentTimeMillis();
        // Converts milliseconds to seconds, for example 1500 ms is logged as 1.5.
        long differ = (now - lastStart);
        LogUtils.e(
                "end " +
                        String.format("%s:%s, time: %s", msg, differ * 1.0 / 1000, now));
    }


    public void markEnd(String msg, boolean done) {
        long now = System.currentTimeMillis();
        // If markStart never ran, start is 0 and the logged value is the whole epoch time in
        // seconds.
        long differ = (now - start);
        LogUtils.e(
                "end " +
                        String.format("%s:%s, time: %s", msg, differ * 1.0 / 1000, now));
    }
}
