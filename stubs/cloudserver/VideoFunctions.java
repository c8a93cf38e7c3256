// Part of the stand-in for the app's LeanCloud back end: the short-video and follow cloud functions, and the sign the app fetches at start, each worked out from the stored data.
package cloudserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cloudserver.CloudServer.CloudError;

class VideoFunctions {
    private static final Store store = CloudServer.store;
    /** The server's own secret for signs; a new one each run. */
    private static final byte[] SECRET = Store.token(32).getBytes(StandardCharsets.UTF_8);

    static void register(Map<String, Functions.Handler> r) {
        r.put("GetShortVideoList", VideoFunctions::list);
        r.put("PlayShortVideo", VideoFunctions::play);
        r.put("SaveShortVideo", VideoFunctions::save);
        r.put("DeleteShortVideo", VideoFunctions::delete);
        r.put("GetEventList", VideoFunctions::events);
        r.put("GetShortVideoNotifications", VideoFunctions::commentNotices);
        r.put("DeleteShortVideoNotifications", VideoFunctions::deleteCommentNotice);
        r.put("GetShortVideoLikeNotifications", VideoFunctions::likeNotices);
        r.put("DeleteShortVideoLikeNotifications", VideoFunctions::deleteLikeNotice);
        r.put("getRelationship", VideoFunctions::relationship);
        r.put("unfollow", VideoFunctions::unfollow);
        Store.HOOKS.put("VideoComments", (before, after) -> tellOwner(before, after, "shortVideo", "shortVideoCommented"));
        Store.HOOKS.put("ShortVideoLike", (before, after) -> tellOwner(before, after, "video", "shortVideoLike"));
    }

    /** A new comment or like by another user tells the video's owner (CMD action with the user's nickname and the video's thumbnail). */
    private static void tellOwner(JSONObject before, JSONObject after, String videoField, String action) {
        if (before != null || after == null) return;
        JSONObject video = store.get("ShortVideo", id(after.get(videoField)));
        JSONObject user = store.get("_User", id(after.get("user")));
        if (video == null || user == null || user.getString("objectId").equals(id(video.get("user")))) return;
        JSONObject thumbnail = Functions.file(video.get("thumbnail"));
        ChatFunctions.sendCmd(id(video.get("user")), action, "nickname", java.util.Objects.toString(user.get("nickname"), ""),
                "videothumbnail", thumbnail == null ? "" : thumbnail.getString("url"));
    }

    /** GET /v1/qcloud/sign/<phone>: {sign} for a registered phone, an HMAC of phone and time; null for another. */
    static JSONObject qcloudSign(String phone) {
        if (Functions.findUser(phone) == null) return null;
        String time = Long.toString(System.currentTimeMillis() / 1000);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
            byte[] digest = mac.doFinal((phone + "&" + time).getBytes(StandardCharsets.UTF_8));
            JSONObject reply = new JSONObject();
            reply.put("sign", Base64.getEncoder().encodeToString(digest) + ":" + time);
            return reply;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String id(Object pointer) {
        return pointer == null ? null : String.valueOf(Store.key(pointer));
    }




    /** The caller's video, or 101 (gone) / 403 (another's). */
    private static JSONObject myVideo(String field, Object value, JSONObject me) {
        for (JSONObject video : Functions.where("ShortVideo", "user", me.getString("objectId"), null, null)) {
            if (String.valueOf(value).equals(video.getString(field))) return video;
        }
        if (store.first("ShortVideo", field, value) == null) throw new CloudError(101, "该视频已被删除");
        throw new CloudError(403, "只能删除自己的视频");
    }

    /** Videos newest first, each with its user; only the target's with a target. */
    private static Object list(JSONObject p, JSONObject me) {
        Map<String, Object> where = new HashMap<>();
        if (p.getString("target") != null) where.put("user", Store.pointer("_User", p.getString("target")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject video : Functions.newestFirst(store.find("ShortVideo", where))) {
            JSONObject row = store.out("ShortVideo", video, null, null);
            JSONObject user = store.get("_User", id(video.get("user")));
            row.put("user", user == null ? new JSONObject() : store.out("_User", user, null, null));
            rows.add(row);
        }
        return Functions.page(rows, p, 20);
    }

    private static Object play(JSONObject p, JSONObject me) {
        JSONObject video = store.get("ShortVideo", p.getString("videoId"));
        if (video == null) throw new CloudError(101, "该视频已被删除");
        Map<String, Object> fields = new HashMap<>();
        fields.put("playTimes", video.getLongValue("playTimes") + 1);
        store.update("ShortVideo", video.getString("objectId"), fields);
        return null;
    }

    /** A new ShortVideo of the caller: its url is that of the media file uploaded under the name into the caller's folder. */
    private static Object save(JSONObject p, JSONObject me) {
        String userId = Functions.requireUser(me).getString("objectId");
        String name = p.getString("name");
        JSONObject media = null;
        for (JSONObject f : store.find("_File", null)) {
            Object meta = f.get("metaData");
            if (f.getString("name") != null && f.getString("name").equals(name) && meta instanceof Map
                    && userId.equals(((Map<?, ?>) meta).get("dir"))) media = f;
        }
        if (media == null) throw new CloudError(1, "视频文件未上传");
        if (store.get("_File", p.getString("thumbnail")) == null) throw new CloudError(1, "封面未上传");
        Map<String, Object> fields = new HashMap<>();
        fields.put("user", Store.pointer("_User", userId));
        fields.put("name", name);
        fields.put("url", media.get("url"));
        JSONObject thumbnail = new JSONObject();
        thumbnail.put("__type", "File");
        thumbnail.put("objectId", p.getString("thumbnail"));
        fields.put("thumbnail", thumbnail);
        fields.put("thumbnailId", p.getString("thumbnail"));
        fields.put("description", p.getString("description") == null ? "" : p.getString("description"));
        fields.put("address", p.getString("address"));
        fields.put("playTimes", 0);
        fields.put("check", "审核中"); // shared once the review has published it
        String eventId = p.getString("eventId");
        if (eventId != null && !eventId.isEmpty()) {
            if (store.get("Event", eventId) == null) throw new CloudError(101, "活动不存在");
            fields.put("event", Store.pointer("Event", eventId));
        }
        JSONObject video = store.create("ShortVideo", fields);
        return store.out("ShortVideo", video, null, null);
    }

    /** Deletes the caller's video by its name, with its likes and comments. */
    private static Object delete(JSONObject p, JSONObject me) {
        JSONObject video = myVideo("name", p.getString("name"), Functions.requireUser(me));
        String id = video.getString("objectId");
        for (JSONObject like : store.find("ShortVideoLike", null)) {
            if (id.equals(id(like.get("video")))) store.delete("ShortVideoLike", like.getString("objectId"));
        }
        for (JSONObject comment : store.find("VideoComments", null)) {
            if (id.equals(id(comment.get("shortVideo")))) store.delete("VideoComments", comment.getString("objectId"));
        }
        store.delete("ShortVideo", id);
        return null;
    }

    private static Object events(JSONObject p, JSONObject me) {
        JSONArray events = new JSONArray();
        for (JSONObject event : Functions.newestFirst(store.find("Event", null))) {
            JSONObject row = new JSONObject();
            row.put("objectId", event.get("objectId"));
            row.put("name", event.get("name"));
            row.put("icon", Functions.file(event.get("icon")));
            events.add(row);
        }
        return events;
    }

    /** The caller's videos by id. */
    private static Map<String, JSONObject> myVideos(JSONObject me) {
        Map<String, JSONObject> videos = new HashMap<>();
        for (JSONObject v : Functions.where("ShortVideo", "user", Functions.requireUser(me).getString("objectId"), null, null)) {
            videos.put(v.getString("objectId"), v);
        }
        return videos;
    }

    /** Comments by others on the caller's videos, newest first, less those the caller deleted from the list. */
    private static Object commentNotices(JSONObject p, JSONObject me) {
        return Functions.page(notices(me, "VideoComments", "shortVideo", "source", "shortVideoObjId"), p, 20);
    }

    private static Object deleteCommentNotice(JSONObject p, JSONObject me) {
        return hide(me, "VideoComments", "shortVideo", p.getString("notificationId"));
    }

    /** Likes by others of the caller's videos, newest first, less those the caller deleted from the list. */
    private static Object likeNotices(JSONObject p, JSONObject me) {
        return Functions.page(notices(me, "ShortVideoLike", "video", "user", "shortVideoid"), p, 20);
    }

    private static Object deleteLikeNotice(JSONObject p, JSONObject me) {
        return hide(me, "ShortVideoLike", "video", p.getString("target"));
    }

    /** Rows of others about the caller's videos, as notices: who (source + Nickname/Avatar), which video, the message. */
    private static List<JSONObject> notices(JSONObject me, String className, String videoField, String source, String videoKey) {
        Map<String, JSONObject> videos = myVideos(me);
        List<JSONObject> notices = new ArrayList<>();
        for (JSONObject row : Functions.newestFirst(store.find(className, null))) {
            JSONObject video = videos.get(id(row.get(videoField)));
            JSONObject user = store.get("_User", id(row.get("user")));
            if (video == null || user == null || user == me || row.getBooleanValue("noticeDeleted")) continue;
            JSONObject notice = new JSONObject();
            notice.put("objectId", row.get("objectId"));
            notice.put("createdAt", row.get("createdAt"));
            notice.put(source + "Nickname", user.get("nickname"));
            notice.put(source + "Avatar", Functions.file(user.get("avatar")));
            notice.put(videoKey, video.get("objectId"));
            notice.put("shortVideoThumbnail", Functions.file(video.get("thumbnail")));
            if (row.containsKey("message")) notice.put("message", row.get("message"));
            notices.add(notice);
        }
        return notices;
    }

    /** Takes a row about one of the caller's videos off the caller's notices, or 101 when it is gone. */
    private static Object hide(JSONObject me, String className, String videoField, String id) {
        JSONObject row = store.get(className, id);
        if (row == null || !myVideos(me).containsKey(id(row.get(videoField)))) throw new CloudError(101, "该通知不存在");
        Map<String, Object> fields = new HashMap<>();
        fields.put("noticeDeleted", true);
        store.update(className, id, fields);
        return null;
    }

    private static String target(JSONObject p, JSONObject me) {
        Functions.requireUser(me);
        String target = p.getString("target");
        if (store.get("_User", target) == null) throw new CloudError(211, "该用户不存在");
        return target;
    }


    /** Only the keys that hold: isFollowee (I follow), isFollower, isFriends, isBlock (I block), isBlockMe. */
    private static Object relationship(JSONObject p, JSONObject me) {
        String target = target(p, me);
        String mine = me.getString("objectId");
        JSONObject flags = new JSONObject();
        boolean followee = Functions.follows(mine, target), follower = Functions.follows(target, mine);
        if (followee) flags.put("isFollowee", true);
        if (follower) flags.put("isFollower", true);
        if (followee && follower) flags.put("isFriends", true);
        if (!Functions.where("Blocks", "user", mine, "blockUser", target).isEmpty()) flags.put("isBlock", true);
        if (!Functions.where("Blocks", "user", target, "blockUser", mine).isEmpty()) flags.put("isBlockMe", true);
        return flags;
    }


    private static Object unfollow(JSONObject p, JSONObject me) {
        String target = target(p, me);
        for (JSONObject row : Functions.where("_Followee", "user", me.getString("objectId"), "followee", target)) {
            store.delete("_Followee", row.getString("objectId"));
        }
        return "ok";
    }
}
