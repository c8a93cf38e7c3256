// Part of the stand-in for the app's LeanCloud back end: the friend circle's server side (the comment
// count and the notifications that follow comments and likes on a status) and its cloud functions.
package cloudserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StatusFunctions {
    static void register(Map<String, Functions.Handler> r) {
        r.put("GetStatusNotifications", StatusFunctions::statusNotifications);
        Store.HOOKS.put("Status", StatusFunctions::statusChanged);
        Store.HOOKS.put("Comments", StatusFunctions::commentChanged);
    }

    private static final Store store = CloudServer.store;

    /** A new status counts its comments from 0; a like added by another user tells the author. */
    private static void statusChanged(JSONObject before, JSONObject after) {
        if (after == null) return;
        if (before == null && !after.containsKey("commentCount")) after.put("commentCount", 0);
        List<?> old = before != null && before.get("likesArray") instanceof List ? (List<?>) before.get("likesArray") : null;
        if (!(after.get("likesArray") instanceof List)) return;
        for (Object liker : (List<?>) after.get("likesArray")) {
            Object id = Store.key(liker);
            if (old == null || old.stream().noneMatch(x -> id.equals(Store.key(x)))) notify(after, id, "赞了你的动态");
        }
    }

    /** The status's comment count follows its comments; a comment by another user tells the author. */
    private static void commentChanged(JSONObject before, JSONObject after) {
        if (before != null && after != null) return;
        JSONObject comment = after != null ? after : before;
        JSONObject status = store.get("Status", String.valueOf(Store.key(comment.get("status"))));
        if (status == null) return;
        status.put("commentCount", Math.max(0, status.getIntValue("commentCount") + (after != null ? 1 : -1)));
        if (after != null) notify(status, Store.key(comment.get("user")), comment.getString("message"));
    }

    private static void notify(JSONObject status, Object sourceId, String message) {
        Object owner = Store.key(status.get("source"));
        if (owner == null || sourceId == null || owner.equals(sourceId)) return;
        Map<String, Object> fields = new HashMap<>();
        fields.put("owner", Store.pointer("_User", owner));
        fields.put("source", Store.pointer("_User", sourceId));
        fields.put("status", Store.pointer("Status", status.get("objectId")));
        fields.put("message", message);
        store.create("Notification", fields);
    }

    /** The notifications on my statuses, newest first: {objectId, createdAt, status, message, sourceNickname, sourceAvatar}. */
    private static Object statusNotifications(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        List<JSONObject> rows = Functions.where("Notification", "owner", mine, null, null);
        rows.sort(Comparator.comparing((JSONObject o) -> o.getString("createdAt")).reversed());
        JSONArray result = new JSONArray();
        for (JSONObject row : Functions.page(rows, p, Integer.MAX_VALUE)) {
            JSONObject status = store.get("Status", String.valueOf(Store.key(row.get("status"))));
            JSONObject source = store.get("_User", String.valueOf(Store.key(row.get("source"))));
            if (status == null || source == null) continue;
            JSONObject item = store.out("Notification", row, null, Arrays.asList("message"));
            item.put("status", store.out("Status", status, Arrays.asList("source", "images"), null));
            item.put("sourceNickname", source.getString("nickname"));
            if (source.get("avatar") instanceof Map) item.put("sourceAvatar", store.file((Map<?, ?>) source.get("avatar")));
            result.add(item);
        }
        return result;
    }


}
