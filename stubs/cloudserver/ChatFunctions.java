// Part of the stand-in for the app's LeanCloud back end: the chat part's cloud functions (friends and
// block list), and the bridge through which the back end sends CMD messages to a user over Easemob.
package cloudserver;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.HashMap;
import java.util.Map;

import cloudserver.CloudServer.CloudError;

public class ChatFunctions {
    /** The Easemob name that server-sent CMD messages come from. */
    public static final String SERVER = "admin";

    static void register(Map<String, Functions.Handler> r) {
        r.put("removeFriend", ChatFunctions::removeFriend);
        r.put("AddToBlockList", ChatFunctions::addToBlockList);
        r.put("removeFromBlockList", ChatFunctions::removeFromBlockList);
    }

    /**
     * The back end sends the CMD action to a user (by _User objectId) as the real server does: through
     * Easemob, to that user's Easemob name (emchatId), with the given attributes (name, value, ...;
     * String, Boolean or Integer values). False when the user or its Easemob name is unknown.
     */
    public static boolean sendCmd(String userId, String action, Object... attributes) {
        JSONObject user = Functions.store.get("_User", userId);
        String emchat = user == null ? null : user.getString("emchatId");
        if (emchat == null) return false;
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.addBody(new CmdMessageBody(action));
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            String name = String.valueOf(attributes[i]);
            Object value = attributes[i + 1];
            if (value instanceof Boolean) message.setAttribute(name, (Boolean) value);
            else if (value instanceof Integer) message.setAttribute(name, (Integer) value);
            else message.setAttribute(name, String.valueOf(value));
        }
        EMChatManager.deliver(SERVER, emchat, message);
        return true;
    }

    static JSONObject requireTarget(JSONObject p) {
        JSONObject target = Functions.store.get("_User", p.getString("target"));
        if (target == null) throw new CloudError(211, "该用户不存在");
        return target;
    }

    /** Ends a friendship: neither follows the other any longer (_Followee both ways). */
    private static Object removeFriend(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        String other = requireTarget(p).getString("objectId");
        for (JSONObject row : Functions.where("_Followee", "user", mine, "followee", other))
            Functions.store.delete("_Followee", row.getString("objectId"));
        for (JSONObject row : Functions.where("_Followee", "user", other, "followee", mine))
            Functions.store.delete("_Followee", row.getString("objectId"));
        return null;
    }

    /** A Blocks row {user: me, blockUser: target}, once. */
    private static Object addToBlockList(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        String other = requireTarget(p).getString("objectId");
        if (other.equals(mine)) throw new CloudError(1, "不能拉黑自己");
        if (Functions.where("Blocks", "user", mine, "blockUser", other).isEmpty()) {
            Map<String, Object> row = new HashMap<>();
            row.put("user", Store.pointer("_User", mine));
            row.put("blockUser", Store.pointer("_User", other));
            Functions.store.create("Blocks", row);
        }
        return null;
    }

    private static Object removeFromBlockList(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        String other = requireTarget(p).getString("objectId");
        for (JSONObject row : Functions.where("Blocks", "user", mine, "blockUser", other))
            Functions.store.delete("Blocks", row.getString("objectId"));
        return null;
    }
}
