/*
 * Reads and writes small pieces of app state in Android SharedPreferences, spread over several
 * preference files chosen by name on each call. One file holds a pending video upload and its
 * status, which saveVideoUpload sets to 1, saveRecordResult to 2 and resetVideoStatus to 0. A
 * "setting" file holds notification, speech and profile options, and small single-purpose files
 * hold the filter index, background music choice and comment-read flag. Per-user unread counters
 * live in a file named after the current user's object id. Most writers use commit(), which writes
 * synchronously; saveUsername uses apply().
 */
package im.yifei.seeu.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.duanqu.qupaisample.result.RecordResult;

import im.yifei.seeu.bean.User;
import util.AppConfig;
import im.yifei.seeu.util.Analytics;

import java.util.HashMap;

public class PrefsHelper extends NoOpHolder {
    /**
     * Preference file shared by the upload writers, getVideoUploadInfo and the status accessors;
     * renaming it leaves values already saved under the old name unreachable.
     */
    private static String videoPrefsName = "videoUpload";

    /**
     * Builds a fresh map of the five upload fields. A missing key yields an empty string, so no
     * value is null, but a caller cannot tell an unsaved field from one saved as empty. The status
     * integer is not included; read it with getVideoStatus.
     */
    public static HashMap<String, String> getVideoUploadInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(videoPrefsName, Context.MODE_PRIVATE);
        HashMap<String, String> map = new HashMap<>();
        // When written by saveRecordResult, thum holds all thumbnail paths joined with '$', so a
        // reader splits on that character to get them back.
        map.put("thum", sharedPreferences.getString("thum", ""));
        map.put("videoPath", sharedPreferences.getString("videoPath", ""));
        map.put("description", sharedPreferences.getString("description", ""));
        map.put("address", sharedPreferences.getString("address", ""));
        map.put("eventId", sharedPreferences.getString("eventId", ""));

        return map;
    }

    /**
     * Names the file for the per-user counters; with no current user it falls back to the fixed
     * name "SeeU", so counters kept while logged out share one file apart from any user's.
     */
    public static String getUserObjectId() {
        return User.getCurrentUser() != null ? User.getCurrentUser().getObjectId() : "SeeU";
    }

    /**
     * Reads from the file named by AppConfig.firstLoginKey, the same file saveOption writes. A
     * missing key yields the string "true", not a boolean. The value is also passed to
     * Analytics.trackError before it is returned.
     */
    public static String getPrefString(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(AppConfig.firstLoginKey, Context.MODE_PRIVATE);
        String result = pref.getString(key, "true");
        Analytics.trackError("获取用户是否第一次登陆信息result", result);
        return result;
    }

    /**
     * Returns null, not an empty string, when no id is stored, so callers must check for null.
     */
    public static String getVideoId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("videochat_id", Context.MODE_PRIVATE);
        return sharedPreferences.getString("video_id", null);
    }

    /**
     * Pairs with getFilterIndex, which returns -1 when nothing was saved.
     */
    public static void saveFilterIndex(Context context, int index) {
        SharedPreferences pref = context.getSharedPreferences("filter_index", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("index", index);
        editor.commit();
    }

    /**
     * Reads a RecordResult from the intent and stores its thumbnails and path in the upload file
     * with status 2, leaving description, address and eventId as they were. Index 0 of the
     * thumbnail array is read unconditionally, so the array needs at least one element. Example:
     * thumbnails {"a.jpg", "b.jpg"} are stored as "a.jpg$b.jpg"; a single thumbnail is stored with
     * no '$'.
     */
    public static void saveRecordResult(Context context, Intent data){
        SharedPreferences pref = context.getSharedPreferences(videoPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        RecordResult result = new RecordResult(data);
        StringBuilder sb = new StringBuilder();
        String[] strings = result.getThumbnail();
        sb.append(result.getThumbnail()[0]);
        for (int i = 1; i < strings.length; i++)
            sb.append("$" + strings[i]);
        editor.putString("thum", sb.toString());
        editor.putString("videoPath", result.getPath());
        editor.putInt("status", 2);
        editor.commit();
    }

    /**
     * Stores any string option in the firstLoginKey file; getPrefString reads it back and returns
     * "true" for keys never saved.
     */
    public static void saveOption(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(AppConfig.firstLoginKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Keeps only the latest pat notice, since each call overwrites all three fields. The file name
     * appends the current user's object id without the null check getUserObjectId makes, so a
     * current user must exist.
     */
    public static void savePatNotice(Context context, String nickname, String message, String time) {
        SharedPreferences pref = context.getSharedPreferences("patNotice"+ User.getCurrentUser().getObjectId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("nickname", nickname);
        editor.putString("message", message);
        editor.putString("time", time);
        editor.commit();
    }

    /**
     * Works like savePatNotice but writes a separate patLikedNotice file with the video URL as a
     * fourth field; it also needs a current user.
     */
    public static void savePatLikedNotice(Context context, String nickname, String message, String time, String videourl) {
        SharedPreferences pref = context.getSharedPreferences("patLikedNotice"+ User.getCurrentUser().getObjectId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("nickname", nickname);
        editor.putString("message", message);
        editor.putString("time", time);
        editor.putString("videourl",videourl);
        editor.commit();
    }

    /**
     * Records a pending upload with status 1. Null or empty description, address and eventId are
     * stored as empty strings, matching the defaults getVideoUploadInfo returns, while thum and
     * videoPath are stored exactly as given.
     */
    public static void saveVideoUpload(Context context, String thum, String videoPath,
                                       String description, String address, String eventId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(videoPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("thum", thum);
        editor.putString("videoPath", videoPath);
        editor.putString("description", TextUtils.isEmpty(description) ? "" : description);
        editor.putString("address", TextUtils.isEmpty(address) ? "" : address);
        editor.putString("eventId", TextUtils.isEmpty(eventId) ? "" : eventId);
        editor.putInt("status", 1);
        editor.commit();
    }


    /**
     * Pairs with isNewCommentRead, which treats a missing value as read.
     */
    public static void saveNewCommentRead(Context context, boolean read) {
        SharedPreferences pref = context.getSharedPreferences("newCommentRead", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("read", read);
        editor.commit();
    }

    /**
     * -1 means no index has been saved; any saved value comes back exactly as saveFilterIndex
     * stored it.
     */
    public static int getFilterIndex(Context context){
        SharedPreferences pref = context.getSharedPreferences("filter_index", Context.MODE_PRIVATE);
        return pref.getInt("index", -1);
    }

    /**
     * Pairs with getBgMusicResult, which returns 1 when nothing is saved.
     */
    public static void saveBgMusicResult(Context context, int result) {
        SharedPreferences pref = context.getSharedPreferences("bgMusic", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("result", result);
        editor.commit();
    }

    /**
     * Shares the setting file with the username and the notification, speech and random switches.
     */
    public static void saveAvatar(Context context, String avatar) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("avatar", avatar);
        editor.commit();
    }

    public static void saveNotificationEnabled(Context context, boolean notificationenable) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("notificationenable", notificationenable);
        editor.commit();
    }

    public static int getBgMusicResult(Context context){
        SharedPreferences pref = context.getSharedPreferences("bgMusic", Context.MODE_PRIVATE);
        return pref.getInt("result", 1);
    }

    /**
     * Unlike the other writers this uses apply(), so getUsername sees the value at once but the
     * disk write happens in the background and reports no success result.
     */
    public static void saveUsername(Context context, String username) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("username", username);
        editor.apply();
    }

    public static void saveNoticeBySound(Context context, boolean noticebysound) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("noticebysound", noticebysound);
        editor.commit();
    }

    public static void saveNoticeByVibrate(Context context, boolean noticebyvibrate) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("noticebyvibrate", noticebyvibrate);
        editor.commit();
    }

    /**
     * A missing value counts as read, so this returns true until saveNewCommentRead stores false.
     */
    public static boolean isNewCommentRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences("newCommentRead", Context.MODE_PRIVATE);
        return pref.getBoolean("read", true);
    }

    /**
     * Reads the current value through getAnnounceRead, then writes it back plus one. Example: a
     * stored 3 becomes 4, and an unset counter goes from its default 0 to 1.
     */
    public static void incrementAnnounceRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("announceRead", getAnnounceRead(context) + 1);
        editor.commit();
    }

    public static void saveUseSpeak(Context context, boolean usespeak) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("usespeak", usespeak);
        editor.commit();
    }

    /**
     * Adds one to patRead in the current user's file, starting from 0 when unset; resetPatRead
     * sets it back to 0.
     */
    public static void incrementPatRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("patRead", getPatRead(context) + 1);
        editor.commit();
    }

    public static void saveRandom(Context context, boolean random) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("random", random);
        editor.commit();
    }

    /**
     * Adds one to patLikedRead in the same per-user file, so each logged-in user keeps a separate
     * count.
     */
    public static void incrementPatLikedRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("patLikedRead", getPatLikedRead(context) + 1);
        editor.commit();
    }

    public static void resetNewFriendRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("newFriendRead", 0);
        editor.commit();
    }

    public static void resetAnnounceRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("announceRead", 0);
        editor.commit();
    }

    public static void resetStatusRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("statusRead", 0);
        editor.commit();
    }

    public static void resetPatRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("patRead", 0);
        editor.commit();
    }

    public static void resetPatLikedRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("patLikedRead", 0);
        editor.commit();
    }

    /**
     * Counters are read with default 0, so an unset counter and a reset one look the same.
     */
    public static int getNewFriendRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        return pref.getInt("newFriendRead", 0);
    }

    public static int getAnnounceRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        return pref.getInt("announceRead", 0);
    }

    public static int getStatusRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        return pref.getInt("statusRead", 0);
    }

    public static int getPatRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        return pref.getInt("patRead", 0);
    }

    public static int getPatLikedRead(Context context) {
        SharedPreferences pref = context.getSharedPreferences(getUserObjectId(), Context.MODE_PRIVATE);
        return pref.getInt("patLikedRead", 0);
    }

    /**
     * Every switch in the setting file defaults to true when never saved, so notifications, sound,
     * vibration, speech and random are on until turned off.
     */
    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return pref.getBoolean("notificationenable", true);
    }

    public static boolean isNoticeBySound(Context context) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return pref.getBoolean("noticebysound", true);
    }

    public static boolean isNoticeByVibrate(Context context) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return pref.getBoolean("noticebyvibrate", true);
    }

    public static boolean isUseSpeak(Context context) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return pref.getBoolean("usespeak", true);
    }

    /**
     * Avatar and username default to an empty string when unset.
     */
    public static String getAvatar(Context context) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return pref.getString("avatar", "");
    }


    public static boolean isRandom(Context context) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return pref.getBoolean("random", true);
    }

    public static String getUsername(Context context) {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return pref.getString("username", "");
    }

    /**
     * Status 0 means no upload is pending; the upload fields themselves are kept, so
     * getVideoUploadInfo still returns the old values afterwards.
     */
    public static void resetVideoStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(videoPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("status", 0);
        editor.commit();
    }

    /**
     * Returns 0 when never set or after resetVideoStatus, 1 after saveVideoUpload and 2 after
     * saveRecordResult.
     */
    public static int getVideoStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(videoPrefsName, Context.MODE_PRIVATE);
        return sp.getInt("status", 0);
    }
}
