// Stand-in for the Easemob SDK 2.x PathUtil: the SDK's folders under the app's files dir.
package com.easemob.util;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        File dir = new File(EMChat.getInstance().getAppContext().getFilesDir(), "image");
        dir.mkdirs();
        return dir;
    }
}
