// Part of the stand-in for the app's LeanCloud back end: the cloud functions the app calls, each worked out from the stored data.
package cloudserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer.CloudError;

class Functions {
    interface Handler {
        /** Params as the client sent them; me = the session's _User or null. Returns the "result". */
        Object call(JSONObject params, JSONObject me);
    }

    static final Map<String, Handler> REGISTRY = new LinkedHashMap<>();

    static {
        REGISTRY.put("IsMobilePhoneRegistered", Functions::isMobilePhoneRegistered);
        REGISTRY.put("CloudRegister", Functions::register);
        REGISTRY.put("CloudLogin", Functions::login);
        REGISTRY.put("requestPasswordResetByPhone", Functions::requestPasswordReset);
        REGISTRY.put("ChangeOldPassword", Functions::changePassword);
        REGISTRY.put("GetUserDetail", Functions::userDetail);
        REGISTRY.put("SetUserLocationAndGeo", Functions::setLocation);
        Store.HOOKS.put("_Followee", Functions::followsChanged);
        WalletFunctions.register(REGISTRY);
        StatusFunctions.register(REGISTRY);
        SettingsFunctions.register(REGISTRY);
        VideoFunctions.register(REGISTRY);
        SocialFunctions.register(REGISTRY);
        ProfileFunctions.register(REGISTRY);
        ChatFunctions.register(REGISTRY);
        CallFunctions.register(REGISTRY);
        OlderFunctions.register(REGISTRY);
    }

    static final Store store = CloudServer.store;

    static Object call(String name, JSONObject params, JSONObject me) {
        Handler handler = REGISTRY.get(name);
        if (handler == null) throw new CloudError(1, "Cloud function not found: " + name);
        synchronized (store) {
            return handler.call(params, me);
        }
    }

    /** The _User whose username or mobilePhoneNumber is the given one. */
    static JSONObject findUser(String name) {
        if (name == null || name.isEmpty()) return null;
        JSONObject user = store.first("_User", "username", name);
        return user != null ? user : store.first("_User", "mobilePhoneNumber", name);
    }

    static JSONObject requireUser(JSONObject me) {
        if (me == null) throw new CloudError(206, "session 丢失，请重新登陆");
        return me;
    }

    static int count(String className, String field, String userId) {
        return where(className, field, userId, null, null).size();
    }

    static List<JSONObject> where(String className, String field, String userId, String field2, String userId2) {
        Map<String, Object> where = new HashMap<>();
        where.put(field, Store.pointer("_User", userId));
        if (field2 != null) where.put(field2, Store.pointer("_User", userId2));
        return store.find(className, where);
    }

    static String myId(JSONObject me) {
        return requireUser(me).getString("objectId");
    }

    /** Whether user follows followee (_Followee {user, followee}). */
    static boolean follows(String user, String followee) {
        return !where("_Followee", "user", user, "followee", followee).isEmpty();
    }

    /** Newest first by createdAt; of two made in the same millisecond, the later one first. */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        Collections.reverse(rows);
        rows.sort(Comparator.comparing((JSONObject o) -> o.getString("createdAt")).reversed());
        return rows;
    }

    /** The rows that the params' skip and limit ask for (no limit: the given one). */
    static List<JSONObject> page(List<JSONObject> rows, JSONObject p, int defaultLimit) {
        int skip = p == null ? 0 : Math.max(0, Math.min(rows.size(), p.getIntValue("skip")));
        int limit = p == null || p.get("limit") == null ? defaultLimit : p.getIntValue("limit");
        return rows.subList(skip, (int) Math.min(rows.size(), (long) skip + limit));
    }

    /** A stored file as the SDK reads it, or null. */
    static JSONObject file(Object value) {
        return value instanceof Map ? store.file((Map<?, ?>) value) : null;
    }

    private static Object isMobilePhoneRegistered(JSONObject p, JSONObject me) {
        JSONObject user = findUser(p.getString("phone"));
        if (user == null) throw new CloudError(213, "该手机号未注册");
        return user.getString("objectId");
    }

    /** A new _User (username = phone) with its numeric userId and its Easemob account (EMChat). */
    private static Object register(JSONObject p, JSONObject me) {
        String phone = p.getString("username");
        String password = p.getString("password");
        if (phone == null || phone.isEmpty()) throw new CloudError(200, "未找到该用户或请填写用户");
        if (password == null || password.isEmpty()) throw new CloudError(201, "密码不能为空");
        if (findUser(phone) != null) throw new CloudError(202, "该手机号已注册");
        Map<String, Object> fields = new HashMap<>();
        for (String key : new String[]{"gender", "location", "country", "province", "city", "platform", "version"}) {
            if (p.containsKey(key)) fields.put(key, p.get(key));
        }
        long userId = 10000;
        for (JSONObject u : store.find("_User", null)) userId = Math.max(userId, u.getLongValue("userId"));
        fields.put("username", phone);
        fields.put("mobilePhoneNumber", phone);
        fields.put("password", password);
        fields.put("userId", userId + 1);
        JSONObject user = store.create("_User", fields);
        String emchatName = user.getString("objectId").toLowerCase();
        Map<String, Object> emchat = new HashMap<>();
        emchat.put("username", emchatName);
        Map<String, Object> link = new HashMap<>();
        link.put("emchat", Store.pointer("EMChat", store.create("EMChat", emchat).get("objectId")));
        link.put("emchatId", emchatName);
        store.update("_User", user.getString("objectId"), link);
        return user.getString("objectId");
    }

    private static Object login(JSONObject p, JSONObject me) {
        JSONObject user = findUser(p.getString("username"));
        if (user == null) throw new CloudError(211, "该用户不存在");
        if (!Store.checkPassword(user, p.getString("password"))) throw new CloudError(210, "密码错误");
        JSONObject result = new JSONObject();
        result.put("userObjId", user.get("objectId"));
        result.put("sessionToken", user.get("_session"));
        return result;
    }

    private static Object requestPasswordReset(JSONObject p, JSONObject me) {
        String phone = p.getString("phone");
        if (findUser(phone) == null) throw new CloudError(213, "该手机号未注册");
        CloudServer.sendSmsCode(phone, 10);
        return null;
    }

    private static Object changePassword(JSONObject p, JSONObject me) {
        requireUser(me);
        if (!Store.checkPassword(me, p.getString("oldPassword"))) throw new CloudError(210, "原密码错误");
        String password = p.getString("newPassword");
        if (password == null || password.isEmpty()) throw new CloudError(201, "密码不能为空");
        Map<String, Object> fields = new HashMap<>();
        fields.put("password", password);
        store.update("_User", me.getString("objectId"), fields);
        return null;
    }

    /**
     * The user (with the follow counts that its row keeps) with jsonPhotos [{id, url}] (Photos, newest first),
     * shortVideoList (ShortVideo), likeMeCount from VideoLike {user, like}, and the caller's relationship.
     */
    private static Object userDetail(JSONObject p, JSONObject me) {
        String id = p.getString("target") != null ? p.getString("target") : requireUser(me).getString("objectId");
        JSONObject user = store.get("_User", id);
        if (user == null) throw new CloudError(211, "该用户不存在");
        JSONObject detail = store.out("_User", user, null, null);
        JSONArray photos = new JSONArray();
        List<JSONObject> photoRows = where("Photos", "user", id, null, null);
        photoRows.sort(Comparator.comparing((JSONObject o) -> o.get("addTime") instanceof Number ? o.getLongValue("addTime") : 0L)
                .thenComparing(o -> o.getString("createdAt")).reversed());
        for (JSONObject photo : photoRows) {
            if (!(photo.get("image") instanceof Map)) continue;
            JSONObject item = new JSONObject();
            item.put("id", photo.get("objectId"));
            item.put("url", store.file((Map<?, ?>) photo.get("image")).get("url"));
            photos.add(item);
        }
        detail.put("jsonPhotos", photos);
        JSONArray videos = new JSONArray();
        List<JSONObject> videoRows = where("ShortVideo", "user", id, null, null);
        videoRows.sort(Comparator.comparing((JSONObject o) -> o.getString("createdAt")).reversed());
        for (JSONObject video : videoRows) videos.add(store.out("ShortVideo", video, null, null));
        detail.put("shortVideoList", videos);
        detail.put("likeMeCount", count("VideoLike", "like", id));
        String mine = me == null ? null : me.getString("objectId");
        JSONObject relationship = new JSONObject();
        relationship.put("isFollowee", mine != null && !where("_Followee", "user", mine, "followee", id).isEmpty());
        relationship.put("isFollower", mine != null && !where("_Followee", "user", id, "followee", mine).isEmpty());
        detail.put("relationship", relationship);
        detail.put("likeHim", mine != null && !where("VideoLike", "user", mine, "like", id).isEmpty());
        return detail;
    }

    /** The user's follow counts from _Followee {user, followee}: followees, followers and friends (following each other). */
    static void putFollowCounts(String id, JSONObject into) {
        int friends = 0;
        for (JSONObject followee : where("_Followee", "user", id, null, null)) {
            Object other = Store.key(followee.get("followee"));
            if (!where("_Followee", "user", String.valueOf(other), "followee", id).isEmpty()) friends++;
        }
        into.put("followeeCount", count("_Followee", "user", id));
        into.put("followerCount", count("_Followee", "followee", id));
        into.put("friendsCount", friends);
    }

    /** The server keeps the follow counts on both users' rows as follows come and go. */
    private static void followsChanged(JSONObject before, JSONObject after) {
        JSONObject row = after != null ? after : before;
        for (String field : new String[]{"user", "followee"}) {
            JSONObject user = store.get("_User", String.valueOf(Store.key(row.get(field))));
            if (user != null) putFollowCounts(user.getString("objectId"), user);
        }
    }

    private static Object setLocation(JSONObject p, JSONObject me) {
        requireUser(me);
        Map<String, Object> fields = new HashMap<>();
        fields.put("location", p.get("location"));
        if (p.containsKey("target")) fields.put("country", p.get("target"));
        store.update("_User", me.getString("objectId"), fields);
        return null;
    }
}
