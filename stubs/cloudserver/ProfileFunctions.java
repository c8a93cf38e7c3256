// Part of the stand-in for the app's LeanCloud back end: the cloud functions of profiles and relations
// (follows _Followee {user, followee}, likes VideoLike {user, like}, blocks Blocks {user, blockUser}),
// each worked out from the stored data. follow, unfollow, getRelationship, SortOrDeletePhotos, DeleteShortVideo
// and GetShortVideoList (a user's videos, not the home grid's form) are here as the profile jobs call them; other
// parts of the stand-in may hold their own versions under the same names.
package cloudserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer.CloudError;

import static cloudserver.Functions.requireUser;
import static cloudserver.Functions.store;
import static cloudserver.Functions.where;

class ProfileFunctions {
    static void register(Map<String, Functions.Handler> r) {
        r.put("getFollowee", (p, me) -> relations(p, me, "user", "followee"));
        r.put("getFollower", (p, me) -> relations(p, me, "followee", "user"));
        r.put("LikeUser", ProfileFunctions::likeUser);
        r.put("GetLikeMeList", ProfileFunctions::likeMeList);
        r.put("follow", ProfileFunctions::follow);
    }


    private static String target(JSONObject p) {
        String target = p == null ? null : p.getString("target");
        if (target == null || store.get("_User", target) == null) throw new CloudError(211, "该用户不存在");
        return target;
    }


    /** The users on the other side of my follows: whom I follow, or who follows me. */
    private static Object relations(JSONObject p, JSONObject me, String mine, String other) {
        JSONArray users = new JSONArray();
        for (JSONObject row : Functions.page(Functions.newestFirst(where("_Followee", mine, Functions.myId(me), null, null)), p, Integer.MAX_VALUE)) {
            JSONObject user = store.get("_User", String.valueOf(Store.key(row.get(other))));
            if (user != null) users.add(store.out("_User", user, null, null));
        }
        return users;
    }


    private static boolean blocks(String user, String blocked) {
        return !where("Blocks", "user", user, "blockUser", blocked).isEmpty();
    }

    private static void delete(String className, List<JSONObject> rows) {
        for (JSONObject row : rows) store.delete(className, row.getString("objectId"));
    }

    private static Map<String, Object> row(String field, String user, String field2, String other) {
        Map<String, Object> row = new HashMap<>();
        row.put(field, Store.pointer("_User", user));
        row.put(field2, Store.pointer("_User", other));
        return row;
    }

    private static Object likeUser(JSONObject p, JSONObject me) {
        String mine = Functions.myId(me), target = target(p);
        if (mine.equals(target)) throw new CloudError(1, "不能赞自己");
        if (where("VideoLike", "user", mine, "like", target).isEmpty()) store.create("VideoLike", row("user", mine, "like", target));
        return null;
    }

    /** Who liked me, newest first: [{id, nickname, avatar}]. */
    private static Object likeMeList(JSONObject p, JSONObject me) {
        JSONArray users = new JSONArray();
        for (JSONObject like : Functions.page(Functions.newestFirst(where("VideoLike", "like", Functions.myId(me), null, null)), p, Integer.MAX_VALUE)) {
            JSONObject user = store.get("_User", String.valueOf(Store.key(like.get("user"))));
            if (user == null) continue;
            JSONObject item = new JSONObject();
            item.put("id", user.get("objectId"));
            item.put("nickname", user.get("nickname"));
            if (user.get("avatar") instanceof Map) item.put("avatar", store.file((Map<?, ?>) user.get("avatar")));
            users.add(item);
        }
        return users;
    }

    private static Object follow(JSONObject p, JSONObject me) {
        String mine = Functions.myId(me), target = target(p);
        if (mine.equals(target)) throw new CloudError(1, "不能关注自己");
        if (blocks(mine, target) || blocks(target, mine)) throw new CloudError(1, "对方已被拉黑");
        if (!Functions.follows(mine, target)) store.create("_Followee", row("user", mine, "followee", target));
        return "ok";
    }
}
