/*
 * Persists app state in Android SharedPreferences: each value sits in a named preference file
 * under a fixed key, is written by a save or increase method, and is read back by a getter that
 * supplies a default when nothing was stored. User and account objects go through the inherited
 * getBaseObject and storeBaseObject helpers, while the rest call the platform API directly. The
 * unread counters for friends, announcements, statuses, pats and liked pats share one file named
 * by getSPName, so each signed-in user keeps separate counts. Each increase method reads the
 * current count through its matching getter before writing the new value.
 */
package im.yifei.seeu.app;

import android.content.Context;
import android.content.SharedPreferences;

import im.yifei.seeu.bean.LoginAccount;
import im.yifei.seeu.bean.User;
import im.yifei.seeu.tool.AppLog;
import im.yifei.seeu.utils.Utils;

public class SeeUPreferences extends BasePreferences {
    /**
     * Keys inside the "setting" file, which also holds the avatar, random and username entries.
     */
    private static final String NOTICEBYSOUND = "noticebysound";
    private static final String NOTICEBYVIBRATE = "noticebyvibrate";
    private static final String NOTIFICATIONENABLE = "notificationenable";
    public static final String PREFERENCE_ACCOUNT = "login_accout";
    public static final String PREFERENCE_BGMUSIC = "bgMusic";
    public static final String PREFERENCE_FILTER_INDEX = "filter_index";
    private static final String PREFERENCE_NEW_ANNOUNCE_READ = "newAnnounce";
    private static final String PREFERENCE_NEW_COMMENT_READ = "newCommentRead";
    private static final String PREFERENCE_NEW_FRIEND_READ = "newFriend";
    private static final String PREFERENCE_NEW_PAT_READ = "newPat";
    private static final String PREFERENCE_NEW_STATUES_READ = "newStatues";
    public static final String PREFERENCE_PASSWORD = "login_password";
    /**
     * Name of the shared settings file used by the notification, sound, vibrate, speaker, avatar,
     * random and username methods.
     */
    private static final String PREFERENCE_SETTING = "setting";
    public static final String PREFERENCE_USER_ACCOUNT = "user_account";
    public static final String PREFERENCE_USER_INFO = "userInfo";
    public static final String PREFERENCE_VIDEOCHAT_ID = "videochat_id";
    private static final String USESPEAKE = "usespeak";

    // 获取用户对象
    public static User getUserInfo(Context c) {
        // Casts whatever getBaseObject returns for the userInfo key, so an object of another type
        // stored there would throw ClassCastException; a null result passes through the cast
        // unchanged.
        User modle = (User) getBaseObject(c, PREFERENCE_USER_INFO);
        return modle;
    }

    // 获取本地用户对象
    public static LoginAccount getLoginAccount(Context c) {
        // Reads under PREFERENCE_USER_ACCOUNT ("user_account"), the same key storeLoginAccount
        // writes, not under PREFERENCE_ACCOUNT.
        LoginAccount modle = (LoginAccount) getBaseObject(c, PREFERENCE_USER_ACCOUNT);
        return modle;
    }

    // 保存用户对象
    public static void storeUserInfo(Context c, User modle) {
        // Uses the same key getUserInfo reads, so a stored user can be read back by that getter.
        storeBaseObject(c, modle, PREFERENCE_USER_INFO);
    }

    // 保存本地账号对象
    public static void storeLoginAccount(Context c, LoginAccount modle) {
        storeBaseObject(c, modle, PREFERENCE_USER_ACCOUNT);
    }

    // 保存新的状态
    public static void saveStatuesNotice(Context c, String nickname, String time) {
        // The file name joins a prefix with the current user's object id, e.g. "statuesNotice"
        // plus id "u1" gives "statuesNoticeu1", so each user's latest notice is kept apart. A
        // current user must exist, because getObjectId is called on the result directly. Mode 0 is
        // Context.MODE_PRIVATE. Fixed keys mean each call overwrites the previous notice.
        SharedPreferences sp = c.getSharedPreferences("statuesNotice" + User.getCurrentUser().getObjectId(), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("nickname", nickname);
        editor.putString("time", time);
        editor.commit();
    }

    public static void savePatNotice(Context c, String nickname, String message, String time) {
        // Same per-user naming as saveStatuesNotice with the "patNotice" prefix; only the most
        // recent nickname, message and time survive.
        SharedPreferences sp = c.getSharedPreferences("patNotice" + User.getCurrentUser().getObjectId(), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("nickname", nickname);
        editor.putString("message", message);
        editor.putString("time", time);
        editor.commit();
    }

    public static void savePatLikedNotice(Context c, String nickname, String message, String time, String videourl) {
        // Adds a fourth key, videourl, to the per-user "patLikedNotice" file; each call replaces
        // all four values.
        SharedPreferences sp = c.getSharedPreferences("patLikedNotice" + User.getCurrentUser().getObjectId(), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("nickname", nickname);
        editor.putString("message", message);
        editor.putString("time", time);
        editor.putString("videourl", videourl);
        editor.commit();
    }

    // 保存视频通话ID
    public static void storeVideoChatId(Context context, String video_id) {
        // The video chat id lives alone in its own file under the key "video_id".
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_VIDEOCHAT_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("video_id", video_id);
        editor.commit();
    }

    // 获取视频通话ID
    public static String getVideoChatId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_VIDEOCHAT_ID, Context.MODE_PRIVATE);
        // Null when no id was stored or after deleteVideoChatId removed it.
        String result = sp.getString("video_id", null);
        return result;
    }

    // 清除视频通话ID
    public static void deleteVideoChatId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_VIDEOCHAT_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes only the key rather than writing an empty value, so getVideoChatId falls back to
        // null.
        editor.remove("video_id");
        editor.commit();
    }

    // 保存滤镜
    public static void saveFilterIndex(Context context, int result) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFERENCE_FILTER_INDEX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("index", result);
        editor.commit();
    }

    // 获取滤镜
    public static int getFilterIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILTER_INDEX, Context.MODE_PRIVATE);
        // Returns -1 when saveFilterIndex has never run, which lets callers tell "no choice saved"
        // apart from any stored index.
        int result = sp.getInt("index", -1);
        return result;
    }

    // 获取视频通话背景音乐开关状态
    public static int getBgMusic(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_BGMUSIC, Context.MODE_PRIVATE);
        // Defaults to 1 when nothing was saved; the stored int is whatever savaBgMusic received,
        // and this code gives no meaning to any other value.
        int result = sp.getInt("result", 1);
        return result;
    }

    // 保存视频通话背景音乐开关状态
    public static void savaBgMusic(Context context, int isOpen) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_BGMUSIC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("result", isOpen);
        editor.commit();
    }

    // 记录评论被读状态
    public static void saveHasReadNewComment(Context context, boolean read) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NEW_COMMENT_READ, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("read", read);
        editor.commit();
    }

    // 获得评论被读状态
    public static boolean getHasReadNewComment(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences(PREFERENCE_NEW_COMMENT_READ, Context.MODE_PRIVATE);
        // Defaults to true, so before the first save the comment state reads as already read.
        return sp.getBoolean("read", true);
    }

    // 保存用户是否第一次登录信息
    public static void saveFirstMessage(Context context, String key, String result) {
        // The file is named by Utils.IS_FIRST_LOGIN, and the caller picks the key, so one file can
        // hold several flags.
        SharedPreferences share = context.getSharedPreferences(Utils.IS_FIRST_LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, result);
        editor.commit();
    }

    // 获取用户是否第一次登录信息
    public static String getFirstMessage(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences(Utils.IS_FIRST_LOGIN, Context.MODE_PRIVATE);
        // Stored as a String, and a missing key yields the string "true", so a key never saved
        // reports a first login. The value is logged through AppLog.e before it is returned.
        String result = share.getString(key, "true");
        AppLog.e("获取用户是否第一次登陆信息result", result);
        return result;
    }

    // 新好友个数+1
    public static void increaseNewFriend(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Reads the current count from the same getSPName file through getHasReadNewFirend, then
        // writes count + 1: a stored 2 becomes 3, and a missing key counts as 0 and becomes 1.
        editor.putInt("newFriendRead", getHasReadNewFirend(context) + 1);
        editor.commit();
    }

    // 通告+1
    public static void increaseAnnounce(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Same read-then-write step as increaseNewFriend, under the key "announceRead".
        editor.putInt("announceRead", getHasReadNewAnnounce(context) + 1);
        editor.commit();
    }

    // 状态+1
    public static void increaseStatuse(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Uses "statusRead", the same key that clearStatues and getHasReadNewStatues use.
        editor.putInt("statusRead", getHasReadNewStatues(context) + 1);
        editor.commit();
    }

    // 逗+1
    public static void increasePat(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Increments "patRead"; the key must stay identical across the increase, clear and get
        // methods or counts will split.
        editor.putInt("patRead", getHasReadNewPat(context) + 1);
        editor.commit();
    }

    // 被逗+1
    public static void increasePatLiked(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Increments "patLikedRead" in the per-user counter file.
        editor.putInt("patLikedRead", getHasReadNewPatLiked(context) + 1);
        editor.commit();
    }

    // 记新好友为0
    public static void clearNewFriend(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Writes 0 instead of removing the key, and getHasReadNewFirend returns 0 in both cases
        // anyway.
        editor.putInt("newFriendRead", 0);
        editor.commit();
    }

    // 记通告为0
    public static void clearAnnounce(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("announceRead", 0);
        editor.commit();
    }

    // 记状态为0
    public static void clearStatues(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("statusRead", 0);
        editor.commit();
    }

    // 记逗为0
    public static void clearPat(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("patRead", 0);
        editor.commit();
    }

    // 清除被逗数量
    public static void clearPatLiked(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("patLikedRead", 0);
        editor.commit();
    }

    // 获取新好友数量
    public static int getHasReadNewFirend(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        // A missing key returns 0, so a new user, or the "SeeU" fallback file, starts with no
        // unread friends.
        return sp.getInt("newFriendRead", 0);
    }

    // 获取新通告
    public static int getHasReadNewAnnounce(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        // Same file and default as the friend count, under "announceRead".
        return sp.getInt("announceRead", 0);
    }

    // 获取新状态
    public static int getHasReadNewStatues(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        // Reads "statusRead", which is also the key increaseStatuse and clearStatues write.
        return sp.getInt("statusRead", 0);
    }

    // 获取逗数量
    public static int getHasReadNewPat(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        // Returns 0 until increasePat has run for the current user's file.
        return sp.getInt("patRead", 0);
    }

    // 获取被逗数量
    public static int getHasReadNewPatLiked(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSPName(), Context.MODE_PRIVATE);
        // Reads "patLikedRead" from the per-user file, defaulting to 0.
        return sp.getInt("patLikedRead", 0);
    }

    public static boolean getNotificationEnable(Context c) {
        SharedPreferences sp = c.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        // Notifications count as enabled until saveNotificationEnable stores false.
        boolean result = sp.getBoolean(NOTIFICATIONENABLE, true);
        return result;
    }

    public static void saveNotificationEnable(Context c, boolean b) {
        SharedPreferences share = c.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(NOTIFICATIONENABLE, b);
        editor.commit();
    }

    public static boolean getNoticeBySound(Context c) {
        SharedPreferences sp = c.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        // Sound defaults to on when no choice has been saved.
        boolean result = sp.getBoolean(NOTICEBYSOUND, true);
        return result;
    }

    public static void saveNoticeBySound(Context c, boolean b) {
        SharedPreferences share = c.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(NOTICEBYSOUND, b);
        editor.commit();
    }

    public static boolean getNoticeByVibrate(Context c) {
        SharedPreferences sp = c.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        // Vibration defaults to on when no choice has been saved.
        boolean result = sp.getBoolean(NOTICEBYVIBRATE, true);
        return result;
    }

    public static void saveNoticeByVibrate(Context c, boolean b) {
        SharedPreferences share = c.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(NOTICEBYVIBRATE, b);
        editor.commit();
    }

    public static boolean getUseSpeaker(Context c) {
        SharedPreferences sp = c.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        // The speaker defaults to on when no choice has been saved.
        boolean result = sp.getBoolean(USESPEAKE, true);
        return result;
    }

    public static void saveUseSpeaker(Context c, boolean b) {
        SharedPreferences share = c.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(USESPEAKE, b);
        editor.commit();
    }

    public static void saveUserAvatar(Context c, String url) {
        SharedPreferences share = c.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("avatar", url);
        editor.commit();
    }

    public static String getUserAvatar(Context c) {
        SharedPreferences sp = c.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        // Returns an empty string when no avatar URL has been saved.
        String url = sp.getString("avatar", "");
        return url;
    }

    public static void saveRandom(Context context, boolean random) {
        SharedPreferences share = context.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean("random", random);
        editor.commit();
    }

    public static boolean getRandom(Context context) {
        SharedPreferences share = context.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        // Defaults to true when saveRandom has never run.
        return share.getBoolean("random", true);
    }

    public static void saveUsername(Context context, String userName) {
        SharedPreferences share = context.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("username", userName);
        // apply updates the in-memory values at once and writes to disk in the background, so
        // getUsername in the same process sees the new name immediately. Every other editor in
        // this class calls commit, which writes synchronously.
        editor.apply();
    }

    public static String getUsername(Context context) {
        return context.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE).getString("username", "");
    }

    public static String getSPName() {

        // The current user's object id becomes the counter file name, e.g. id "u1" gives the file
        // "u1". With no signed-in user, every counter method shares the single "SeeU" file.
        if (User.getCurrentUser() != null) {
            return User.getCurrentUser().getObjectId();
        } else {
            return "SeeU";
        }


    }

}
