// Part of the stand-in for the app's LeanCloud back end: the cloud functions of the settings, the
// like rankings, the invitation rewards and the video certification, each worked out from the stored data.
package cloudserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer.CloudError;

class SettingsFunctions {
    static void register(Map<String, Functions.Handler> r) {
        r.put("GetVideoLikeRank", SettingsFunctions::videoLikeRank);
        r.put("GetVideoLikeSelfRanking", SettingsFunctions::videoLikeSelfRanking);
        r.put("GetInvitationPointsInfo", SettingsFunctions::invitationPointsInfo);
        r.put("GetAllInvitationTarget", SettingsFunctions::allInvitationTarget);
        r.put("GetRewardRecord", SettingsFunctions::rewardRecord);
        r.put("UserCertifyBehaviour", SettingsFunctions::certifyBehaviour);
        r.put("GetUserCertifyInfo", SettingsFunctions::userCertifyInfo);
        r.put("SetUserCertifyStatus", SettingsFunctions::setUserCertifyStatus);
        r.put("SetUserCertifyInfo", SettingsFunctions::setUserCertifyInfo);
        r.put("GetSeeUSecretaryProtocol", SettingsFunctions::secretaryProtocol);
        r.put("GetSeeUSecretary", SettingsFunctions::secretary);
        r.put("GetWorkTimeValid", SettingsFunctions::workTimeValid);
    }

    private static final Store store = CloudServer.store;


    private static JSONObject user(Object pointer) {
        return store.get("_User", String.valueOf(Store.key(pointer)));
    }



    // ----- like rankings: ShortVideoLike {user, video} on the videos (ShortVideo.user) of each user

    private static final String[] PERIODS = {"all", "quarter", "month", "week"};
    private static final String[] FIELDS = {"likeNum", "quarterLikeNum", "monthLikeNum", "weekLikeNum"};
    private static final int[] DAYS = {0, 91, 30, 7};

    /** Per user objectId: the likes on their videos in each period (all, quarter, month, week). */
    private static Map<String, int[]> likeCounts() {
        Map<String, int[]> counts = new HashMap<>();
        Instant now = Instant.now();
        for (JSONObject like : store.find("ShortVideoLike", null)) {
            JSONObject video = store.get("ShortVideo", String.valueOf(Store.key(like.get("video"))));
            if (video == null || Store.key(video.get("user")) == null) continue;
            int[] c = counts.computeIfAbsent(String.valueOf(Store.key(video.get("user"))), k -> new int[4]);
            Instant at = Instant.parse(like.getString("createdAt"));
            for (int i = 0; i < 4; i++) {
                if (DAYS[i] == 0 || at.isAfter(now.minus(Duration.ofDays(DAYS[i])))) c[i]++;
            }
        }
        return counts;
    }

    /** The user's own likes in each period, as the rankings count them (what the signed-in user's own row shows). */
    static void putLikeCounts(String userId, JSONObject into) {
        int[] c = likeCounts().getOrDefault(userId, new int[4]);
        for (int i = 0; i < 4; i++) into.put(FIELDS[i], c[i]);
    }

    private static int period(String rankType) {
        for (int i = 0; i < PERIODS.length; i++) if (PERIODS[i].equals(rankType)) return i;
        throw new CloudError(1, "rankType 只能是 all、quarter、month 或 week");
    }

    /** The users of a gender with likes in the period, most liked first. */
    private static List<JSONObject> ranking(String rankType, String gender, Map<String, int[]> counts) {
        int i = period(rankType);
        List<JSONObject> users = new ArrayList<>();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            JSONObject u = store.get("_User", e.getKey());
            if (u != null && e.getValue()[i] > 0 && (gender == null || gender.equals(u.getString("gender")))) users.add(u);
        }
        users.sort(Comparator.comparing((JSONObject u) -> -counts.get(u.getString("objectId"))[i]).thenComparing(u -> u.getString("createdAt")));
        return users;
    }

    private static Object videoLikeRank(JSONObject p, JSONObject me) {
        Map<String, int[]> counts = likeCounts();
        JSONArray result = new JSONArray();
        for (JSONObject u : Functions.page(ranking(p.getString("rankType"), p.getString("gender"), counts), p, Integer.MAX_VALUE)) {
            JSONObject row = store.out("_User", u, null, null);
            int[] c = counts.get(u.getString("objectId"));
            for (int i = 0; i < 4; i++) row.put(FIELDS[i], c[i]);
            result.add(row);
        }
        return result;
    }

    /** The target's place among the users of the same gender; 1021 when the target has no likes in the period. */
    private static Object videoLikeSelfRanking(JSONObject p, JSONObject me) {
        JSONObject target = store.get("_User", p.getString("target"));
        if (target == null) throw new CloudError(211, "该用户不存在");
        List<JSONObject> ranking = ranking(p.getString("rankType"), target.getString("gender"), likeCounts());
        int place = ranking.indexOf(target);
        if (place < 0) throw new CloudError(1021, "暂无排名");
        return place + 1;
    }

    // ----- invitation rewards: InviteUser {inviter, target, points}, RewardRecord {user, source, points, type}

    private static int points(List<JSONObject> rows) {
        int sum = 0;
        for (JSONObject row : rows) sum += row.getIntValue("points");
        return sum;
    }

    private static Object invitationPointsInfo(JSONObject p, JSONObject me) {
        int invitation = points(Functions.where("InviteUser", "inviter", Functions.myId(me), null, null));
        int reward = points(Functions.where("RewardRecord", "user", Functions.myId(me), null, null));
        JSONObject result = new JSONObject();
        result.put("allScore", invitation + reward);
        result.put("invitationScore", invitation);
        result.put("rewardScore", reward);
        return result;
    }

    private static JSONObject person(JSONObject u) {
        JSONObject row = new JSONObject();
        Object avatar = u.get("avatar") instanceof Map ? store.file((Map<?, ?>) u.get("avatar")).get("url") : null;
        row.put("url", avatar != null ? avatar : "");
        row.put("gender", u.getString("gender"));
        row.put("nickname", u.getString("nickname"));
        row.put("objectId", u.getString("objectId"));
        return row;
    }

    private static Object allInvitationTarget(JSONObject p, JSONObject me) {
        JSONArray result = new JSONArray();
        for (JSONObject row : Functions.page(Functions.newestFirst(Functions.where("InviteUser", "inviter", Functions.myId(me), null, null)), p, Integer.MAX_VALUE)) {
            JSONObject u = user(row.get("target"));
            if (u != null) result.add(person(u));
        }
        return result;
    }

    private static Object rewardRecord(JSONObject p, JSONObject me) {
        JSONArray result = new JSONArray();
        for (JSONObject row : Functions.page(Functions.newestFirst(Functions.where("RewardRecord", "user", Functions.myId(me), null, null)), p, Integer.MAX_VALUE)) {
            JSONObject u = user(row.get("source"));
            if (u == null) continue;
            JSONObject item = person(u);
            item.put("points", row.getIntValue("points"));
            item.put("date", Instant.parse(row.getString("createdAt")).toEpochMilli());
            item.put("type", row.getString("type"));
            result.add(item);
        }
        return result;
    }

    // ----- video certification: UserCertify {user, status, alipay, idcardA, idcardB}; Secretary {user, protocol, workFrom, workTo, timeZone}

    private static JSONObject certify(String user) {
        List<JSONObject> rows = Functions.where("UserCertify", "user", user, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static void saveCertify(String user, Map<String, Object> fields) {
        JSONObject row = certify(user);
        if (row == null) {
            fields.put("user", Store.pointer("_User", user));
            store.create("UserCertify", fields);
        } else {
            store.update("UserCertify", row.getString("objectId"), fields);
        }
    }

    private static Object certifyBehaviour(JSONObject p, JSONObject me) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("user", Store.pointer("_User", Functions.myId(me)));
        fields.put("userBehaviour", p.get("userBehaviour"));
        store.create("UserCertifyBehaviour", fields);
        return null;
    }

    private static Object userCertifyInfo(JSONObject p, JSONObject me) {
        JSONArray result = new JSONArray();
        JSONObject row = certify(Functions.myId(me));
        if (row != null) {
            JSONObject item = new JSONObject();
            item.put("status", row.getIntValue("status"));
            result.add(item);
        }
        return result;
    }

    /** -1 quits (the form again), 0 starts the video certification again after it did not pass. */
    private static Object setUserCertifyStatus(JSONObject p, JSONObject me) {
        int status = p.getIntValue("status");
        if (status != -1 && status != 0) throw new CloudError(1, "无效的认证状态");
        Map<String, Object> fields = new HashMap<>();
        fields.put("status", status);
        saveCertify(Functions.myId(me), fields);
        return null;
    }

    /** The ID-card photos and the payment account, taken after the video passed (4) or the data did not (8): submitted (6). */
    private static Object setUserCertifyInfo(JSONObject p, JSONObject me) {
        JSONObject row = certify(Functions.myId(me));
        int status = row == null ? -1 : row.getIntValue("status");
        if (status != 4 && status != 8) throw new CloudError(1, "当前认证状态不能提交身份信息");
        Map<String, Object> fields = new HashMap<>();
        for (String key : new String[]{"alipay", "idcardA", "idcardB"}) {
            if (p.getString(key) == null || p.getString(key).isEmpty()) throw new CloudError(1, "认证信息不完整");
            fields.put(key, p.getString(key));
        }
        fields.put("status", 6);
        store.update("UserCertify", row.getString("objectId"), fields);
        return null;
    }

    /** The newest Secretary row: the support account that takes certification calls. */
    private static JSONObject secretaryRow() {
        List<JSONObject> rows = Functions.newestFirst(store.find("Secretary", null));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Object secretaryProtocol(JSONObject p, JSONObject me) {
        JSONObject row = secretaryRow();
        if (row == null || row.getString("protocol") == null) throw new CloudError(1, "暂无认证协议");
        JSONObject result = new JSONObject();
        result.put("url", row.getString("protocol"));
        return result;
    }

    private static Object secretary(JSONObject p, JSONObject me) {
        JSONObject row = secretaryRow();
        JSONObject u = row == null ? null : user(row.get("user"));
        if (u == null) throw new CloudError(211, "暂无客服");
        return u.getString("objectId");
    }

    /** Whether now lies within the secretary's working hours (workFrom to workTo in its time zone). */
    private static Object workTimeValid(JSONObject p, JSONObject me) {
        JSONObject row = secretaryRow();
        boolean open = false;
        if (row != null && row.getString("workFrom") != null && row.getString("workTo") != null) {
            ZoneId zone = ZoneId.of(row.getString("timeZone") != null ? row.getString("timeZone") : "Asia/Shanghai");
            LocalTime now = LocalTime.now(zone);
            LocalTime from = LocalTime.parse(row.getString("workFrom"));
            LocalTime to = LocalTime.parse(row.getString("workTo"));
            open = from.isBefore(to) ? !now.isBefore(from) && now.isBefore(to) : !now.isBefore(from) || now.isBefore(to);
        }
        JSONObject result = new JSONObject();
        result.put("worktime", open);
        return result;
    }
}
