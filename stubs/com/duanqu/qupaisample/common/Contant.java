// Stand-in for the Qupai sample app's constants: recorder settings and the next outgoing clip paths.
package com.duanqu.qupaisample.common;

import com.duanqu.qupaisample.utils.FileUtils;

public class Contant {
    public static String VIDEOPATH = FileUtils.newOutgoingFilePath();
    public static String THUMBPATH = VIDEOPATH + ".jpg";
    /** Media service namespace the clips are uploaded into. */
    public static final String NAMESPACE = "video";
    public static final String WATER_MARK_PATH = "assets://Qupai/watermark/logo.png";
    /** Seconds. */
    public static final int DEFAULT_DURATION_LIMIT = 8;
    public static final int DEFAULT_BITRATE = 2000 * 1000;
}
