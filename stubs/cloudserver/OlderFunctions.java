// Part of the stand-in for the app's LeanCloud back end: the cloud functions that the older screens
// (SeeUApiGet) call, each worked out from the stored data (follows _Followee {user, followee}).
package cloudserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static cloudserver.Functions.requireUser;
import static cloudserver.Functions.store;
import static cloudserver.Functions.where;

class OlderFunctions {
    static void register(Map<String, Functions.Handler> r) {
        r.put("getFriends", OlderFunctions::friends);
    }

    /** The users I follow who follow me back, a page of them (skip, limit). */
    private static Object friends(JSONObject p, JSONObject me) {
        String mine = requireUser(me).getString("objectId");
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject row : where("_Followee", "user", mine, null, null)) {
            String other = String.valueOf(Store.key(row.get("followee")));
            if (!where("_Followee", "user", other, "followee", mine).isEmpty()) users.add(0, store.get("_User", other));
        }
        JSONArray out = new JSONArray();
        for (JSONObject user : Functions.page(users, p, Integer.MAX_VALUE)) {
            if (user != null) out.add(store.out("_User", user, null, null));
        }
        return out;
    }


}
