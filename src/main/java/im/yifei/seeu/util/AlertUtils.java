/*
 * Gives two fire-and-forget device alerts: one plays the system's default notification sound
 * through a Ringtone, the other runs one short vibration.
 */
package im.yifei.seeu.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class AlertUtils {

    public static void playNotificationSound(Context ctx) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(ctx, notification);
        r.play();
    }

    public static void vibrateDevice(Context ctx) {
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern {0, 250} means no delay, then 250 ms of vibration, and a repeat index of -1
        // plays it only once.
        v.vibrate(new long[] {0, 250}, -1);
    }
}
