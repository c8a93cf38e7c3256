package im.yifei.seeu.utils;

import util.ImageUtils;

/**
 * Compress a picture before it is uploaded, under the name the older profile screens call.
 */
public class PhotoUtil {

    public static String dealPicBeforeUpload(String path) {
        return ImageUtils.compressImage(path);
    }
}
