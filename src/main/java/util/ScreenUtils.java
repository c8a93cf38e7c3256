/*
 * Reads a window's brightness, and stores the default display's size in AppConfig as a long side
 * and a short side rather than as width and height.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * The window's own brightness, 0 to 1; a negative value means the system setting applies.
     */
    public static float getBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

	public static void initScreenSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Sorting by size makes the result independent of orientation: 1080x1920 and 1920x1080
		// both give longSide 1920 and shortSide 1080, and a square display takes the else branch.
		if (outMetrics.widthPixels > outMetrics.heightPixels) {
			AppConfig.longSide = outMetrics.widthPixels;
			AppConfig.shortSide = outMetrics.heightPixels;
		} else {
			AppConfig.shortSide = outMetrics.widthPixels;
			AppConfig.longSide = outMetrics.heightPixels;
		}
	}
}
