/*
 * Converts dp to pixels under three names that all share one rounding, and sets a view's size and
 * top margin.
 */
package im.yifei.seeu.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results: 10 dp at density 1.5 gives 15.5,
        // which is cast to 15; 3 dp gives 4.5 + 0.5, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    /**
     * Sets the view's top margin, width and height in pixels.
     */
    public static void setLayoutSize(View view, int topMargin, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        // The margin is written only when the params support margins; otherwise only the width and
        // height change.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
        }
        view.setLayoutParams(params);
    }

    public static void adaptSize(View view, int topMargin, int width, int height) {
        setLayoutSize(view, topMargin, width, height);
    }
}
