package util;

import android.app.Activity;

public class ScreenUtils {

    /**
     * The window's own brightness, 0 to 1; a negative value means the system setting applies.
     */
    public static float getBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }
}
