/*
 * Starts a single vibration lasting the given milliseconds, using the vibrator service looked up
 * through the activity.
 */
package im.yifei.seeu.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtil {

    public static void Vibrate(final Activity activity, long milliseconds) {

        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
