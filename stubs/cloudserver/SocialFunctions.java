// Part of the stand-in for the app's LeanCloud back end: the cloud functions of the square, the friend requests, reports,
// photo deletion, recommendations and invitation rewards, each worked out from the stored data.
package cloudserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer.CloudError;

class SocialFunctions {
    static void register(Map<String, Functions.Handler> r) {
        r.put("GetSquareUser", SocialFunctions::squareUsers);
        r.put("GetRecommendUsers", SocialFunctions::recommendUsers);
        r.put("Complaints", SocialFunctions::complain);
        r.put("SortOrDeletePhotos", SocialFunctions::sortOrDeletePhotos);
        r.put("askFriends", SocialFunctions::askFriends);
        r.put("addFriend", SocialFunctions::addFriend);
        r.put("refuseFriends", SocialFunctions::refuseFriends);
        r.put("GetInvitationUb", SocialFunctions::invitationUb);
    }

    private static final Store store = CloudServer.store;

    /** A user's time of the given kind in unix seconds: the stored one, or for activeTime when it last changed. */
    private static long time(JSONObject user, String type) {
        if (user.get(type) instanceof Number) return user.getLongValue(type);
        return "activeTime".equals(type) ? Instant.parse(user.getString("updatedAt")).getEpochSecond() : 0;
    }

    /** Users with a nickname and a gender, of the gender asked for, latest first by the type's time, a page of them. */
    private static Object squareUsers(JSONObject p, JSONObject me) {
        String type = "videoTime".equals(p.getString("type")) ? "videoTime" : "activeTime";
        String gender = p.getString("gender");
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject u : store.find("_User", null)) {
            if (u.getString("nickname") == null || u.getString("nickname").isEmpty() || u.getString("gender") == null) continue;
            if (gender == null || gender.equals(u.getString("gender"))) users.add(u);
        }
        users.sort(Comparator.comparingLong((JSONObject u) -> time(u, type)).reversed());
        int skip = p.getIntValue("skip");
        int limit = p.containsKey("limit") ? p.getIntValue("limit") : 20;
        JSONArray page = new JSONArray();
        for (int i = skip; i < users.size() && i < skip + limit; i++) {
            JSONObject out = store.out("_User", users.get(i), null, null);
            long time = time(users.get(i), type);
            if (time > 0) out.put(type, time); // none for a user who never had a video chat
            page.add(out);
        }
        return page;
    }

    /** Up to ten other users with an avatar, of the other sex than mine when mine is known, latest active first. */
    private static Object recommendUsers(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        String gender = me.getString("gender");
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject u : store.find("_User", null)) {
            if (u.getString("objectId").equals(mine) || !(u.get("avatar") instanceof Map) || u.getString("gender") == null) continue;
            if (gender == null || !gender.equals(u.getString("gender"))) users.add(u);
        }
        users.sort(Comparator.comparingLong((JSONObject u) -> time(u, "activeTime")).reversed());
        JSONArray result = new JSONArray();
        for (JSONObject u : users.subList(0, Math.min(10, users.size()))) result.add(store.out("_User", u, null, null));
        return result;
    }

    /** A Complaint row: who reports what (a user or a piece of content), why, with the uploaded images. */
    private static Object complain(JSONObject p, JSONObject me) {
        Functions.requireUser(me);
        String target = p.getString("target");
        String reason = p.getString("reason");
        if (target == null || target.isEmpty()) throw new CloudError(1, "举报对象不能为空");
        if (reason == null || reason.isEmpty()) throw new CloudError(1, "举报原因不能为空");
        Map<String, Object> row = new HashMap<>();
        row.put("user", Store.pointer("_User", me.getString("objectId")));
        row.put("target", target);
        row.put("reason", reason);
        for (String key : new String[]{"detail", "type"}) if (p.containsKey(key)) row.put(key, p.get(key));
        JSONArray images = new JSONArray();
        for (Object id : p.getJSONArray("images") == null ? new JSONArray() : p.getJSONArray("images")) {
            if (store.get("_File", String.valueOf(id)) == null) throw new CloudError(1, "图片不存在");
            JSONObject file = new JSONObject();
            file.put("__type", "File");
            file.put("id", id);
            images.add(file);
        }
        row.put("images", images);
        return store.create("Complaint", row).getString("objectId");
    }

    /** Deletes my Photos rows named by their id or their image file's id; a photo that is not mine is left. */
    private static Object sortOrDeletePhotos(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        JSONArray options = p.getJSONArray("sortOrDeleteOptions");
        if (options == null) throw new CloudError(1, "没有操作");
        for (Object o : options) {
            JSONObject option = (JSONObject) o;
            if (!"delete".equals(option.getString("operation"))) continue;
            String source = option.getString("source");
            JSONObject photo = null;
            for (JSONObject row : Functions.where("Photos", "user", mine, null, null)) {
                Object image = row.get("image");
                Object fileId = image instanceof Map ? (((Map<?, ?>) image).get("objectId") != null ? ((Map<?, ?>) image).get("objectId") : ((Map<?, ?>) image).get("id")) : null;
                if (row.getString("objectId").equals(source) || String.valueOf(fileId).equals(source)) photo = row;
            }
            if (photo == null) throw new CloudError(101, "照片不存在");
            store.delete("Photos", photo.getString("objectId"));
        }
        return "ok";
    }


    private static JSONObject requireTarget(JSONObject p, String mine) {
        JSONObject target = store.get("_User", p.getString("target"));
        if (target == null) throw new CloudError(211, "该用户不存在");
        if (target.getString("objectId").equals(mine)) throw new CloudError(1, "不能添加自己为好友");
        return target;
    }

    /**
     * A FriendRequest from me to the target, once while it waits, and the CMD addFriend to the target with what
     * the request shows (who asks, and the message); friends (following each other) are not asked.
     */
    private static Object askFriends(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        String target = requireTarget(p, mine).getString("objectId");
        if (Functions.follows(mine, target) && Functions.follows(target, mine)) throw new CloudError(811, "对方已经是您的好友");
        if (request(target, mine, "asked") != null) return "asked";
        Map<String, Object> row = new HashMap<>();
        row.put("user", Store.pointer("_User", mine));
        row.put("target", Store.pointer("_User", target));
        row.put("status", "asked");
        store.create("FriendRequest", row);
        Object avatar = me.get("avatar") instanceof Map ? store.file((Map<?, ?>) me.get("avatar")).get("url") : "";
        ChatFunctions.sendCmd(target, "addFriend", "oppositeId", mine, "uid", text(me, "userId"), "name", text(me, "nickname"),
                "avatar", avatar, "sex", text(me, "gender"), "address", text(me, "province") + text(me, "city"),
                "desc", text(p, "message").isEmpty() ? "请求加您为好友" : p.getString("message"));
        return "asked";
    }

    private static String text(JSONObject user, String field) {
        return user.get(field) == null ? "" : user.getString(field);
    }

    /** The waiting FriendRequest that the asker sent to the target, or null. */
    private static JSONObject request(String target, String asker, String status) {
        for (JSONObject row : Functions.where("FriendRequest", "user", asker, "target", target)) {
            if (status.equals(row.getString("status"))) return row;
        }
        return null;
    }

    private static void answer(String mine, String asker, String status) {
        JSONObject row = request(mine, asker, "asked");
        if (row == null) return;
        Map<String, Object> fields = new HashMap<>();
        fields.put("status", status);
        store.update("FriendRequest", row.getString("objectId"), fields);
    }

    /** Friends follow each other (_Followee both ways); 811 when they already do. */
    private static Object addFriend(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        String target = requireTarget(p, mine).getString("objectId");
        if (Functions.follows(mine, target) && Functions.follows(target, mine)) throw new CloudError(811, "对方已经是您的好友");
        for (String[] pair : new String[][]{{mine, target}, {target, mine}}) {
            if (Functions.follows(pair[0], pair[1])) continue;
            Map<String, Object> row = new HashMap<>();
            row.put("user", Store.pointer("_User", pair[0]));
            row.put("followee", Store.pointer("_User", pair[1]));
            store.create("_Followee", row);
        }
        answer(mine, target, "accepted");
        return "ok";
    }

    private static Object refuseFriends(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        answer(mine, requireTarget(p, mine).getString("objectId"), "refused");
        return "ok";
    }

    /** The U coins of my invitation rewards not yet taken: my Invitation row's balance. */
    private static Object invitationUb(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        List<JSONObject> rows = Functions.where("Invitation", "user", mine, null, null);
        JSONObject result = new JSONObject();
        result.put("Ub", rows.isEmpty() ? 0 : rows.get(0).getIntValue("balance"));
        return result;
    }
}
