package im.yifei.seeu.util;

import android.graphics.Bitmap;

public class BitmapUtil {

    /**
     * Blurred copy of the bitmap for a background; src is recycled.
     */
    public static Bitmap createBackground(Bitmap src) {
        return util.BitmapUtils.blurBitmap(src);
    }
}
