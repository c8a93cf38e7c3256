// Stand-in for the Qupai sample app's FileUtils: a fresh path for the next outgoing clip.
package com.duanqu.qupaisample.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    public static String newOutgoingFilePath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getPath();
    }
}
