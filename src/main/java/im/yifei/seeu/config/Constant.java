/*
 * Collects app-wide constants: a version number, result codes for refresh and load outcomes,
 * placeholder positions for the list header and footer, contact-list item keys, and message
 * attribute names for voice and video calls.
 */
package im.yifei.seeu.config;

public class Constant {

    public static final int VERSION = 16;

    // 请求的状态码
    public static final int REFRESH_SUCCESS = 0x6f;
    public static final int REFRESH_FAIL = 0xde;
    public static final int LOAD_SUCCESS = 0x14d;
    public static final int LOAD_FAIL = 0x1bc;
    public static final int LOAD_NOTHING = 0x22b;

    // 处理 header foot

    // list add 占位符
    public static final int FOOTPOSITION = 10086;
    public static final int HEADPOSITION = 10087;

    /** contact list**/
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";

    /** 语音通话消息标识 **/
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    /** 视频通话消息标识 **/
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
