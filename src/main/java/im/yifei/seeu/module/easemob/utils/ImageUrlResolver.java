package im.yifei.seeu.module.easemob.utils;

import com.easemob.util.PathUtil;

import java.io.File;

public class ImageUrlResolver {

    /**
     * 缩略图路径: "th" + the image's file name, in the chat's image folder.
     */
    public static String getThumbnailPath(String imagePath) {
        return new File(PathUtil.getInstance().getImagePath(), "th" + new File(imagePath).getName()).getAbsolutePath();
    }
}
