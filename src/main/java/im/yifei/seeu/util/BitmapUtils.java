package im.yifei.seeu.util;

import android.graphics.Bitmap;

import util.ImageUtils;

public class BitmapUtils {

    /**
     * Decodes a local image file, sampled down to about screen size; null when it can't be read.
     */
    public static Bitmap decodeBitmap(String path) {
        return ImageUtils.decodeSampled(path);
    }
}
