/*
 * Logs wall-clock timings through one lazily created shared instance. start sets a lap mark, and
 * the first start also fixes the overall origin. logElapsed prints seconds since the latest start,
 * while logTotalElapsed prints seconds since the first one, so start must come before either log
 * call.
 */
package im.yifei.seeu.util;

import com.apkfuns.logutils.LogUtils;

// This class record time used in a block code and print in LOG.

public class ElapsedTimer {
    long startTime = 0;
    long lapTime;

    private static ElapsedTimer instance = null;

    private ElapsedTimer(){
    }

    public static ElapsedTimer getInstance() {
        if(instance == null) {
            instance = new ElapsedTimer();
        }
        return instance;
    }

    public void logElapsed(String identifier){
        long now = System.currentTimeMillis();
        // Example: a lap at 1000 ms and now at 3500 ms give "id:2.5, time: 3500". The difference
        // is multiplied by 1.0 before dividing, so fractions of a second are kept.
        String elapsedTimeMs = String.format("%s:%s, time: %s", identifier, (now-lapTime)*1.0/1000, now);
        LogUtils.b("end " + elapsedTimeMs);
    }

    public void logTotalElapsed(String identifier, boolean isLastLap){
        long now = System.currentTimeMillis();
        String elapsedTimeMs = String.format("%s:%s, time: %s", identifier, (now- startTime)*1.0/1000, now );
        LogUtils.b("end " + elapsedTimeMs);
    }

    public void start(){
        // startTime stays 0 until the first call, so only that call sets the total's origin; later
        // calls move only lapTime.
        if(startTime == 0)
            startTime = lapTime = System.currentTimeMillis();
        lapTime = System.currentTimeMillis();
        LogUtils.b("start " + lapTime);
    }
}
