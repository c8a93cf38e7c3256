/*
 * Converts dp to pixels by handing over to DensityUtils.dip2px, which rounds.
 */
package im.yifei.seeu.tool;

import android.content.Context;

import im.yifei.seeu.util.DensityUtils;

public class PixTool {

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dip2px(context, dp);
    }
}
