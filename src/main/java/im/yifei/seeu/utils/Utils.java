/*
 * Old names for values held in AppConfig: preference keys copied into constants, and screen sizes
 * read from it.
 */
package im.yifei.seeu.utils;

import util.AppConfig;

public class Utils {

    /**
     * Copied once when the class loads, so these constants keep the values AppConfig held at that
     * moment.
     */
    public static final String USER_INFOR = AppConfig.userInfoKey;
    public static final String VIDEO_INFOR = AppConfig.videoInfoKey;
    public static final String SQUARE_INFOR = AppConfig.squareInfoKey;
    public static final String NO_ANSWER_VIDEO = AppConfig.noAnswerVideoKey;
    public static final String IS_FIRST_LOGIN = AppConfig.firstLoginKey;

    // Emchat id of the other party in the current call.
    public static String OPPOSITE_ID;

    public static int getScreenWidth() {
        return AppConfig.getShortSide();
    }

    public static int getScreenHeight() {
        return AppConfig.getLongSide();
    }
}
