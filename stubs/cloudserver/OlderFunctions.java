// Part of the stand-in for the app's LeanCloud back end: the cloud functions that the older screens
// (SeeUApiGet) call, each worked out from the stored data (follows _Followee {user, followee}).
package cloudserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static cloudserver.Functions.requireUser;
import static cloudserver.Functions.store;
import static cloudserver.Functions.where;

class OlderFunctions {
    static void register(Map<String, Functions.Handler> r) {
        r.put("getFriends", OlderFunctions::friends);
        // also parts of the social and profile stand-ins; whichever registers first answers
        r.putIfAbsent("getFollowee", OlderFunctions::followees);
        r.putIfAbsent("GetSquareUser", OlderFunctions::squareUsers);
    }

    /** The users I follow, newest follow first, a page of them (skip, limit). */
    private static Object followees(JSONObject p, JSONObject me) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject row : where("_Followee", "user", requireUser(me).getString("objectId"), null, null)) {
            users.add(0, store.get("_User", String.valueOf(Store.key(row.get("followee")))));
        }
        return page(users, p);
    }

    /** The users I follow who follow me back, a page of them (skip, limit). */
    private static Object friends(JSONObject p, JSONObject me) {
        String mine = requireUser(me).getString("objectId");
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject row : where("_Followee", "user", mine, null, null)) {
            String other = String.valueOf(Store.key(row.get("followee")));
            if (!where("_Followee", "user", other, "followee", mine).isEmpty()) users.add(0, store.get("_User", other));
        }
        return page(users, p);
    }

    /** Users with a profile, of the asked gender, the last active (or longest in video calls) first. */
    private static Object squareUsers(JSONObject p, JSONObject me) {
        String type = "videoTime".equals(p.getString("type")) ? "videoChatDuration" : "updatedAt";
        String gender = p.getString("gender");
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject u : store.find("_User", null)) {
            if (u.getString("nickname") == null || u.getString("nickname").isEmpty()) continue;
            if (gender == null || gender.equals(u.getString("gender"))) users.add(u);
        }
        if (type.equals("updatedAt")) users.sort(Comparator.comparing((JSONObject u) -> u.getString("updatedAt")).reversed());
        else users.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue(type)).reversed());
        return page(users, p);
    }

    private static JSONArray page(List<JSONObject> users, JSONObject p) {
        int skip = p == null ? 0 : p.getIntValue("skip");
        int limit = p == null || !p.containsKey("limit") ? users.size() : p.getIntValue("limit");
        JSONArray out = new JSONArray();
        for (int i = skip; i < users.size() && i < skip + limit; i++) {
            if (users.get(i) != null) out.add(store.out("_User", users.get(i), null, null));
        }
        return out;
    }
}
