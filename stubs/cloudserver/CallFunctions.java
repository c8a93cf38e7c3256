// Part of the stand-in for the app's LeanCloud back end: the video call part's cloud functions. The pool of
// users waiting for a random match (EnterChat / QuitChat), who is online (keepAlive), and the dials: a Dial
// row {sponsor, recipient, type, recipientChatPoints, maxTime, isFree, startTime, endTime, time, cost, earned}
// whose time, U-coins paid by the caller at the callee's chatPoints and points earned are worked out here.
// Times are the JVM's clock (System.currentTimeMillis), as the app's own.
package cloudserver;

import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer.CloudError;

public class CallFunctions {
    /** A user stays in the pool this long after its last heartbeat (three beats of 5 s). */
    static final long POOL_MS = 15000;
    /** A user is online this long after its app's last keepAlive or heartbeat. */
    static final long ONLINE_MS = 60000;
    /** The longest call that costs nothing. */
    static final long FREE_MAX_MS = 2 * 3600 * 1000;

    static void register(Map<String, Functions.Handler> r) {
        r.put("EnterChat", (p, me) -> enterChat(Functions.requireUser(me).getString("objectId")));
        r.put("QuitChat", (p, me) -> set(Functions.requireUser(me).getString("objectId"), "matchingAt", 0L));
        r.put("keepAlive", (p, me) -> keepAlive(Functions.requireUser(me).getString("objectId"), p.getBooleanValue("active")));
        r.put("getRandomUser", CallFunctions::randomUsers);
        r.put("requestVideoChat", (p, me) -> requestVideoChat(Functions.requireUser(me).getString("objectId"),
                p.getString("recipientId"), p.getString("type")));
        r.put("GetDialObjForRecipient", CallFunctions::dialForRecipient);
        r.put("dialStart", CallFunctions::dialStart);
        r.put("dialAlive", CallFunctions::dialAlive);
        r.put("dialEnd", CallFunctions::dialEnd);
        r.put("GetChatedUser", CallFunctions::chatedUsers);
        r.put("RemoveChatedUser", CallFunctions::removeChatedUser);
    }

    private static Object set(String userId, String field, Object value) {
        Map<String, Object> fields = new HashMap<>();
        fields.put(field, value);
        Functions.store.update("_User", userId, fields);
        return null;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static JSONObject user(String id) {
        JSONObject user = id == null ? null : Functions.store.get("_User", id);
        if (user == null) throw new CloudError(211, "该用户不存在");
        return user;
    }

    private static boolean online(JSONObject user) {
        Object time = Store.key(user.get("lastAliveTime"));
        return time != null && now() - Instant.parse(String.valueOf(time)).toEpochMilli() < ONLINE_MS;
    }

    /** The app on the user's phone says it runs; active = it may be matched while off the match screen. */
    public static Object keepAlive(String userId, boolean active) {
        synchronized (Functions.store) {
            return keepAlive0(userId, active);
        }
    }

    private static Object keepAlive0(String userId, boolean active) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("lastAliveTime", date(now()));
        fields.put("passive", active);
        Functions.store.update("_User", userId, fields);
        return null;
    }

    /**
     * A heartbeat of a user on the match screen: it stays in the pool. A second waiting user of the other
     * gender (or, failing that, one matchable while off the match screen) is paired with it: this user
     * gets the CMD call (target, targetEMChat) and calls; the other gets ready (target), or passivityMatch.
     */
    public static Object enterChat(String userId) {
        synchronized (Functions.store) {
            return enterChat0(userId);
        }
    }

    private static Object enterChat0(String userId) {
        JSONObject me = user(userId);
        Map<String, Object> fields = new HashMap<>();
        fields.put("matchingAt", now());
        fields.put("lastAliveTime", date(now()));
        Functions.store.update("_User", userId, fields);
        JSONObject partner = null;
        boolean passive = false;
        for (JSONObject other : Functions.store.find("_User", null)) {
            if (other.getString("objectId").equals(userId) || other.getString("gender") == null
                    || other.getString("gender").equals(me.getString("gender")) || busy(other.getString("objectId"))) continue;
            if (now() - other.getLongValue("matchingAt") < POOL_MS) {
                partner = other;
                passive = false;
                break;
            }
            if (partner == null && other.getBooleanValue("passive") && online(other)) {
                partner = other;
                passive = true;
            }
        }
        if (partner == null) return null;
        String partnerId = partner.getString("objectId");
        set(userId, "matchingAt", 0L);
        set(partnerId, "matchingAt", 0L);
        ChatFunctions.sendCmd(userId, "call", "target", partnerId, "targetEMChat", partner.getString("emchatId"));
        if (passive) ChatFunctions.sendCmd(partnerId, "passivityMatch");
        else ChatFunctions.sendCmd(partnerId, "ready", "target", userId);
        return null;
    }

    private static Object randomUsers(JSONObject p, JSONObject me) {
        String mine = me == null ? null : me.getString("objectId");
        List<JSONObject> users = new ArrayList<>(Functions.store.find("_User", null));
        users.removeIf(u -> u.getString("objectId").equals(mine));
        Collections.shuffle(users);
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject u : users.subList(0, Math.min(users.size(), Math.max(1, p.getIntValue("number"))))) {
            JSONObject row = new JSONObject();
            row.put("objectId", u.get("objectId"));
            if (u.get("avatar") instanceof Map) row.put("avatar", Functions.file(u.get("avatar")));
            result.add(row);
        }
        return result;
    }


    private static List<JSONObject> dials(String field, String userId) {
        return Functions.where("Dial", field, userId, null, null);
    }

    private static boolean busy(String userId) {
        List<JSONObject> all = new ArrayList<>(dials("sponsor", userId));
        all.addAll(dials("recipient", userId));
        for (JSONObject dial : all) if (!dial.containsKey("endTime")) return true;
        return false;
    }


    /**
     * A dial from one user to another ("random", "dial" or "certify"): 703 when the callee is offline, 1002
     * when on a call, 810 for a free call unless both follow each other, 1200 when the caller cannot pay a
     * minute at the callee's chatPoints. A random match is free.
     */
    public static JSONObject requestVideoChat(String sponsorId, String recipientId, String type) {
        synchronized (Functions.store) {
            return requestVideoChat0(sponsorId, recipientId, type);
        }
    }

    private static JSONObject requestVideoChat0(String sponsorId, String recipientId, String type) {
        user(sponsorId);
        JSONObject recipient = user(recipientId);
        boolean random = "random".equals(type);
        if (!random && !online(recipient)) throw new CloudError(703, "对方不在线");
        if (busy(recipientId)) throw new CloudError(1002, "目标不在空闲状态");
        int price = random ? 0 : recipient.getIntValue("chatPoints");
        if ("dial".equals(type) && price == 0 && !(Functions.follows(sponsorId, recipientId) && Functions.follows(recipientId, sponsorId)))
            throw new CloudError(810, "免费视频通话，只有在互相关注后，才可呼叫");
        int balance = WalletFunctions.ubBalance(sponsorId);
        if (price > 0 && balance < price) throw new CloudError(1200, "U币余额不足");
        Map<String, Object> dial = new HashMap<>();
        dial.put("sponsor", Store.pointer("_User", sponsorId));
        dial.put("recipient", Store.pointer("_User", recipientId));
        dial.put("type", type);
        dial.put("recipientChatPoints", price);
        dial.put("isFree", price == 0);
        dial.put("maxTime", price == 0 ? FREE_MAX_MS : balance / price * 60000L);
        return out(Functions.store.create("Dial", dial));
    }

    private static Map<String, Object> date(long ms) {
        Map<String, Object> date = new LinkedHashMap<>();
        date.put("__type", "Date");
        date.put("iso", Instant.ofEpochMilli(ms).toString());
        return date;
    }

    private static JSONObject out(JSONObject dial) {
        JSONObject r = Functions.store.out("Dial", dial, null, null);
        for (String field : new String[]{"startTime", "endTime"})
            if (dial.containsKey(field)) r.put(field, date(dial.getLongValue(field)));
        return r;
    }

    private static JSONObject dial(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        JSONObject dial = Functions.store.get("Dial", p.getString("dialId"));
        if (dial == null) throw new CloudError(101, "通话不存在");
        if (!mine.equals(Store.key(dial.get("sponsor"))) && !mine.equals(Store.key(dial.get("recipient"))))
            throw new CloudError(1301, "不是你的通话");
        return dial;
    }

    private static Object dialForRecipient(JSONObject p, JSONObject me) {
        JSONObject ringing = null;
        for (JSONObject dial : dials("recipient", Functions.requireUser(me).getString("objectId")))
            if (!dial.containsKey("endTime")) ringing = dial;
        return ringing == null ? null : out(ringing);
    }

    /** The call of a dial is answered: the phone of one side (its user) starts the dial's time. */
    public static void dialStart(String userId, String dialId) {
        synchronized (Functions.store) {
            JSONObject p = new JSONObject();
            p.put("dialId", dialId);
            dialStart(p, user(userId));
        }
    }

    private static Object dialStart(JSONObject p, JSONObject me) {
        JSONObject dial = dial(p, me);
        if (!dial.containsKey("startTime")) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("startTime", now());
            Functions.store.update("Dial", dial.getString("objectId"), fields);
        }
        return out(dial);
    }

    private static Object dialAlive(JSONObject p, JSONObject me) {
        JSONObject dial = dial(p, me);
        JSONObject r = new JSONObject();
        if (dial.containsKey("endTime")) r.put("action", "hangupCall");
        return r;
    }

    /**
     * Ends a dial once: its time from dialStart (0 if it never started), the cost = every begun minute at
     * the callee's price (nothing under 10 s or when aborted), earned by the callee; the other side gets
     * the CMD hangupCall (dialId).
     */
    private static Object dialEnd(JSONObject p, JSONObject me) {
        JSONObject dial = dial(p, me);
        if (!dial.containsKey("endTime")) {
            long end = now();
            long start = dial.containsKey("startTime") ? dial.getLongValue("startTime") : end;
            long seconds = (end - start) / 1000;
            boolean abort = "abort".equals(p.getString("dialStatus"));
            int cost = abort || seconds < 10 ? 0 : (int) ((seconds + 59) / 60) * dial.getIntValue("recipientChatPoints");
            Map<String, Object> fields = new HashMap<>();
            fields.put("startTime", start);
            fields.put("endTime", end);
            fields.put("time", seconds);
            fields.put("cost", cost);
            fields.put("earned", cost);
            Functions.store.update("Dial", dial.getString("objectId"), fields);
            String mine = me.getString("objectId");
            Object sponsor = Store.key(dial.get("sponsor"));
            String other = String.valueOf(mine.equals(sponsor) ? Store.key(dial.get("recipient")) : sponsor);
            ChatFunctions.sendCmd(other, "hangupCall", "dialId", dial.getString("objectId"));
        }
        return out(dial);
    }

    /** The users I matched with (VideoChats), newest first, with the time we talked (ended Dials) in milliseconds. */
    private static Object chatedUsers(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        List<JSONObject> rows = new ArrayList<>(Functions.where("VideoChats", "sponsor", mine, null, null));
        rows.addAll(Functions.where("VideoChats", "recipient", mine, null, null));
        rows.removeIf(r -> r.getJSONArray("hiddenFor") != null && r.getJSONArray("hiddenFor").contains(mine));
        rows.sort(Comparator.comparing((JSONObject r) -> r.getString("updatedAt")).reversed());
        Map<String, JSONObject> byUser = new LinkedHashMap<>();
        for (JSONObject row : rows) {
            Object sponsor = Store.key(row.get("sponsor"));
            String other = String.valueOf(mine.equals(sponsor) ? Store.key(row.get("recipient")) : sponsor);
            JSONObject target = Functions.store.get("_User", other);
            if (target == null || byUser.containsKey(other)) continue;
            long seconds = 0;
            for (JSONObject dial : Functions.where("Dial", "sponsor", mine, "recipient", other)) seconds += dial.getLongValue("time");
            for (JSONObject dial : Functions.where("Dial", "sponsor", other, "recipient", mine)) seconds += dial.getLongValue("time");
            JSONObject item = new JSONObject();
            JSONObject user = Functions.store.out("_User", target, null, null);
            if (target.get("avatar") instanceof Map) {
                user.put("avatar", Functions.file(target.get("avatar")));
                item.put("cover", Functions.file(target.get("avatar")));
            }
            item.put("target", user);
            item.put("duration", seconds * 1000); // as the screen reads it, in milliseconds
            item.put("updatedAt", row.getString("updatedAt"));
            byUser.put(other, item);
        }
        return new ArrayList<>(byUser.values());
    }

    private static Object removeChatedUser(JSONObject p, JSONObject me) {
        String mine = Functions.requireUser(me).getString("objectId");
        String other = user(p.getString("target")).getString("objectId");
        List<JSONObject> rows = new ArrayList<>(Functions.where("VideoChats", "sponsor", mine, "recipient", other));
        rows.addAll(Functions.where("VideoChats", "sponsor", other, "recipient", mine));
        for (JSONObject row : rows) {
            List<Object> hidden = new ArrayList<>();
            if (row.getJSONArray("hiddenFor") != null) hidden.addAll(row.getJSONArray("hiddenFor"));
            hidden.add(mine);
            Map<String, Object> fields = new HashMap<>();
            fields.put("hiddenFor", hidden);
            Functions.store.update("VideoChats", row.getString("objectId"), fields);
        }
        return null;
    }
}
