// Part of the stand-in for the app's LeanCloud back end: the wallet, gift-mall, address and price functions, and the pay endpoint (billing: its charges stay unpaid).
package cloudserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudserver.CloudServer.CloudError;

/**
 * Money is worked out from stored rows:
 * UbChargeType {price, ubNumber}; Charge {user, chargeType, channel, amount, ubNumber, price}, paid
 * only when its "__paid" is true, which no client request and no function here sets (a payment
 * provider would); UbPresent {user, ubNumber, type, [expiredAt]} U-coins given as rewards; Dial
 * {sponsor, recipient, cost, earned (or points)} a video call's cost in U-coins and the callee's
 * points; CashRecord {user, points, cash, alipay, isSuccess}; Present {name, points, describe,
 * image}; PresentExchange {user, present, presentName, points, address, phone, postcode, receiver,
 * exchangeStatus}; Address {user, receiver, phone, address, postcode, pca, isDefault};
 * ChatPointsSetting {points, certifiedOnly}; _User.chatPoints, _User.isCertified.
 */
class WalletFunctions {
    static void register(Map<String, Functions.Handler> r) {
        r.put("getUserUbStatus", WalletFunctions::ubStatus);
        r.put("getUbChargeTypeList", WalletFunctions::chargeTypes);
        r.put("getUbRechargeRecord", WalletFunctions::rechargeRecord);
        r.put("getUbConsumeRecord", WalletFunctions::consumeRecord);
        r.put("getUbPresentRecord", WalletFunctions::presentRecord);
        r.put("getChatPointsRecord", WalletFunctions::chatPointsRecord);
        r.put("GetCertificateUserAccount", WalletFunctions::pointsAccount);
        r.put("GetCertificateUserCashRecord", WalletFunctions::cashRecord);
        r.put("applyForCash", WalletFunctions::applyForCash);
        r.put("getUserPointsStatus", WalletFunctions::pointsStatus);
        r.put("GetPresentList", WalletFunctions::presentList);
        r.put("requestExchangePresent", WalletFunctions::requestExchange);
        r.put("ExchangePresent", WalletFunctions::exchange);
        r.put("getPointsToPresentRecord", WalletFunctions::exchangeRecord);
        r.put("GetAddressList", WalletFunctions::addressList);
        r.put("SetAddress", WalletFunctions::setAddress);
        r.put("SetDefaultAddress", WalletFunctions::setDefaultAddress);
        r.put("DeleteAddress", WalletFunctions::deleteAddress);
        r.put("getPointsSettings", WalletFunctions::pointsSettings);
        r.put("SetChatPonits", WalletFunctions::setChatPoints);
    }

    private static final Store store = CloudServer.store;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");



    private static int sum(List<JSONObject> rows, String field) {
        int total = 0;
        for (JSONObject row : rows) total += row.getIntValue(field);
        return total;
    }

    private static JSONObject row(JSONObject stored, String... fields) {
        JSONObject r = new JSONObject();
        for (String f : fields) r.put(f, stored.get(f));
        r.put("createdAt", stored.get("createdAt"));
        return r;
    }


    private static boolean expired(JSONObject present) {
        String at = present.getString("expiredAt");
        if (present.get("expiredAt") instanceof Map) at = present.getJSONObject("expiredAt").getString("iso");
        return at != null && Instant.parse(at).isBefore(Instant.now());
    }

    private static List<JSONObject> paidCharges(String user) {
        List<JSONObject> paid = Functions.where("Charge", "user", user, null, null);
        paid.removeIf(c -> !c.getBooleanValue("__paid"));
        return paid;
    }

    /** The U-coins a user holds: recharged + rewards not expired - what the user's calls cost. */
    static int ubBalance(String user) {
        int rewards = 0;
        for (JSONObject p : Functions.where("UbPresent", "user", user, null, null)) if (!expired(p)) rewards += p.getIntValue("ubNumber");
        return sum(paidCharges(user), "ubNumber") + rewards - sum(Functions.where("Dial", "sponsor", user, null, null), "cost");
    }

    private static int earned(JSONObject dial) {
        return dial.containsKey("earned") ? dial.getIntValue("earned") : dial.getIntValue("points");
    }

    private static int pointsTotal(String user) {
        int total = 0;
        for (JSONObject dial : Functions.where("Dial", "recipient", user, null, null)) total += earned(dial);
        return total;
    }

    /** Points earned from calls less those withdrawn or exchanged for presents. */
    static int remainPoints(String user) {
        return pointsTotal(user) - sum(Functions.where("CashRecord", "user", user, null, null), "points")
                - sum(Functions.where("PresentExchange", "user", user, null, null), "points");
    }

    private static Object ubStatus(JSONObject p, JSONObject me) {
        String user = Functions.myId(me);
        int expired = 0;
        for (JSONObject present : Functions.where("UbPresent", "user", user, null, null)) if (expired(present)) expired += present.getIntValue("ubNumber");
        JSONObject ub = new JSONObject();
        ub.put("balance", ubBalance(user));
        ub.put("recharge", sum(paidCharges(user), "ubNumber"));
        ub.put("expired", expired);
        return ub;
    }

    private static Object chargeTypes(JSONObject p, JSONObject me) {
        List<JSONObject> types = store.find("UbChargeType", null);
        types.sort(Comparator.comparingInt(t -> t.getIntValue("price")));
        JSONArray list = new JSONArray();
        for (JSONObject t : types) {
            JSONObject r = row(t, "price", "ubNumber", "objectId");
            r.put("price", t.getIntValue("price"));
            r.put("ubNumber", t.getIntValue("ubNumber"));
            list.add(r);
        }
        return list;
    }

    private static Object rechargeRecord(JSONObject p, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject c : Functions.newestFirst(paidCharges(Functions.myId(me)))) list.add(row(c, "ubNumber", "price"));
        return list;
    }

    private static Object consumeRecord(JSONObject p, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject dial : Functions.newestFirst(Functions.where("Dial", "sponsor", Functions.myId(me), null, null))) {
            if (dial.getIntValue("cost") <= 0) continue;
            JSONObject recipient = store.get("_User", String.valueOf(Store.key(dial.get("recipient"))));
            JSONObject r = row(dial);
            r.put("ubNumber", dial.getIntValue("cost"));
            r.put("recipientObjectId", Store.key(dial.get("recipient")));
            r.put("recipientNickname", recipient == null ? null : recipient.get("nickname"));
            r.put("recipientAvatar", recipient == null ? null : Functions.file(recipient.get("avatar")));
            list.add(r);
        }
        return list;
    }


    private static Object presentRecord(JSONObject p, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject present : Functions.page(Functions.newestFirst(Functions.where("UbPresent", "user", Functions.myId(me), null, null)), p, 20)) {
            JSONObject r = row(present, "type");
            r.put("ubNumber", present.getIntValue("ubNumber"));
            list.add(r);
        }
        return list;
    }

    private static Object chatPointsRecord(JSONObject p, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject dial : Functions.newestFirst(Functions.where("Dial", "recipient", Functions.myId(me), null, null))) {
            if (earned(dial) <= 0) continue;
            JSONObject sponsor = store.get("_User", String.valueOf(Store.key(dial.get("sponsor"))));
            JSONObject r = row(dial);
            r.put("number", earned(dial));
            r.put("time", dial.get("createdAt"));
            r.put("sponsorObjectId", Store.key(dial.get("sponsor")));
            r.put("sponsorNickname", sponsor == null ? null : sponsor.get("nickname"));
            r.put("sponsorAvatar", sponsor == null ? null : Functions.file(sponsor.get("avatar")));
            list.add(r);
        }
        return list;
    }

    /** Withdrawal is once a calendar week (from Monday, China time). */
    private static boolean appliedThisWeek(String user) {
        Instant monday = ZonedDateTime.now(ZONE).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toLocalDate().atStartOfDay(ZONE).toInstant();
        for (JSONObject cash : Functions.where("CashRecord", "user", user, null, null)) {
            if (!Instant.parse(cash.getString("createdAt")).isBefore(monday)) return true;
        }
        return false;
    }

    private static Object pointsAccount(JSONObject p, JSONObject me) {
        String user = Functions.myId(me);
        JSONObject account = new JSONObject();
        account.put("isCanApply", !appliedThisWeek(user));
        account.put("isCertified", me.getBooleanValue("isCertified"));
        account.put("remainPoints", remainPoints(user));
        account.put("pointsTotal", pointsTotal(user));
        return account;
    }

    private static Object cashRecord(JSONObject p, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject cash : Functions.newestFirst(Functions.where("CashRecord", "user", Functions.myId(me), null, null))) {
            JSONObject r = row(cash, "points", "cash");
            r.put("time", cash.get("createdAt"));
            r.put("isSuccess", cash.getBooleanValue("isSuccess"));
            list.add(r);
        }
        return list;
    }

    private static Object applyForCash(JSONObject p, JSONObject me) {
        String user = Functions.myId(me);
        int points = p.getIntValue("points");
        String alipay = p.getString("alipay");
        if (alipay == null || alipay.trim().isEmpty()) throw new CloudError(1405, "请输入支付宝账号");
        if (points < 100 || points > 2000 || points % 100 != 0) throw new CloudError(1403, "提现积分须为100到2000之间的整百数");
        if (appliedThisWeek(user)) throw new CloudError(1402, "这周你已经申请提现过了,耐心等待下次吧!");
        if (points > remainPoints(user)) throw new CloudError(1404, "积分不足");
        Map<String, Object> cash = new HashMap<>();
        cash.put("user", Store.pointer("_User", user));
        cash.put("points", points);
        cash.put("cash", points / 10);
        cash.put("alipay", alipay);
        cash.put("isSuccess", false);
        store.create("CashRecord", cash);
        return null;
    }

    private static Object pointsStatus(JSONObject p, JSONObject me) {
        String target = p.getString("target") != null ? p.getString("target") : Functions.myId(me);
        if (store.get("_User", target) == null) throw new CloudError(211, "该用户不存在");
        JSONObject point = new JSONObject();
        point.put("points", remainPoints(target));
        return point;
    }

    private static Object presentList(JSONObject p, JSONObject me) {
        List<JSONObject> presents = store.find("Present", null);
        presents.sort(Comparator.comparingInt((JSONObject o) -> o.getIntValue("points")).thenComparing(o -> o.getString("createdAt")));
        JSONArray list = new JSONArray();
        for (JSONObject present : Functions.page(presents, p, 20)) {
            JSONObject r = row(present, "objectId", "name", "describe");
            r.put("points", present.getIntValue("points"));
            r.put("image", Functions.file(present.get("image")));
            list.add(r);
        }
        return list;
    }

    private static JSONObject present(JSONObject p, JSONObject me) {
        JSONObject present = store.get("Present", p.getString("presentId"));
        if (present == null) throw new CloudError(101, "礼物不存在");
        if (remainPoints(Functions.myId(me)) < present.getIntValue("points")) throw new CloudError(1401, "积分不足");
        return present;
    }

    private static Object requestExchange(JSONObject p, JSONObject me) {
        present(p, me);
        return null;
    }

    private static Object exchange(JSONObject p, JSONObject me) {
        JSONObject present = present(p, me);
        for (String key : new String[]{"address", "phone", "receiver"}) {
            if (p.getString(key) == null || p.getString(key).isEmpty()) throw new CloudError(1406, "请先设置地址");
        }
        Map<String, Object> exchange = new HashMap<>();
        exchange.put("user", Store.pointer("_User", Functions.myId(me)));
        exchange.put("present", Store.pointer("Present", present.get("objectId")));
        exchange.put("presentName", present.get("name"));
        exchange.put("points", present.getIntValue("points"));
        for (String key : new String[]{"address", "phone", "postcode", "receiver"}) exchange.put(key, p.get(key));
        exchange.put("exchangeStatus", "success");
        JSONObject made = store.create("PresentExchange", exchange);
        JSONObject r = row(made, "objectId", "points", "presentName");
        r.put("remainPoints", remainPoints(Functions.myId(me)));
        return r;
    }

    private static Object exchangeRecord(JSONObject p, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject exchange : Functions.page(Functions.newestFirst(Functions.where("PresentExchange", "user", Functions.myId(me), null, null)), p, 20)) {
            JSONObject present = store.get("Present", String.valueOf(Store.key(exchange.get("present"))));
            JSONObject r = row(exchange, "presentName", "exchangeStatus");
            r.put("presentPoints", exchange.getIntValue("points"));
            r.put("presentObjectId", Store.key(exchange.get("present")));
            JSONObject time = new JSONObject();
            time.put("__type", "Date");
            time.put("iso", exchange.get("createdAt"));
            r.put("exchangeTime", time);
            r.put("presentImage", present == null ? null : Functions.file(present.get("image")));
            list.add(r);
        }
        return list;
    }

    private static Object addressList(JSONObject p, JSONObject me) {
        List<JSONObject> rows = Functions.where("Address", "user", Functions.myId(me), null, null);
        rows.sort(Comparator.comparing((JSONObject o) -> !o.getBooleanValue("isDefault")).thenComparing(o -> o.getString("createdAt")));
        JSONArray list = new JSONArray();
        for (JSONObject a : rows) list.add(row(a, "objectId", "receiver", "phone", "address", "postcode", "pca", "isDefault"));
        return list;
    }

    private static JSONObject myAddress(JSONObject p, JSONObject me) {
        JSONObject address = store.get("Address", p.getString("target"));
        if (address == null || !Functions.myId(me).equals(Store.key(address.get("user")))) throw new CloudError(101, "地址不存在");
        return address;
    }

    private static Object setAddress(JSONObject p, JSONObject me) {
        Map<String, Object> fields = new HashMap<>();
        for (String key : new String[]{"receiver", "phone", "address", "postcode", "pca"}) {
            if (p.getString(key) == null || p.getString(key).isEmpty()) throw new CloudError(1406, "地址信息不完整");
            fields.put(key, p.getString(key));
        }
        JSONObject saved;
        if (p.getString("target") != null) {
            saved = store.update("Address", myAddress(p, me).getString("objectId"), fields);
        } else {
            fields.put("user", Store.pointer("_User", Functions.myId(me)));
            fields.put("isDefault", Functions.where("Address", "user", Functions.myId(me), null, null).isEmpty());
            saved = store.create("Address", fields);
        }
        return row(saved, "objectId");
    }

    private static Object setDefaultAddress(JSONObject p, JSONObject me) {
        String chosen = myAddress(p, me).getString("objectId");
        for (JSONObject a : Functions.where("Address", "user", Functions.myId(me), null, null)) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("isDefault", a.getString("objectId").equals(chosen));
            store.update("Address", a.getString("objectId"), fields);
        }
        return row(store.get("Address", chosen), "objectId", "isDefault");
    }

    private static Object deleteAddress(JSONObject p, JSONObject me) {
        store.delete("Address", myAddress(p, me).getString("objectId"));
        return null;
    }

    private static List<JSONObject> settings(JSONObject me) {
        List<JSONObject> rows = store.find("ChatPointsSetting", null);
        rows.sort(Comparator.comparingInt(s -> s.getIntValue("points")));
        List<JSONObject> options = new java.util.ArrayList<>();
        for (JSONObject s : rows) {
            JSONObject r = new JSONObject();
            r.put("points", s.getIntValue("points"));
            r.put("isAble", !s.getBooleanValue("certifiedOnly") || me.getBooleanValue("isCertified"));
            options.add(r);
        }
        return options;
    }

    private static Object pointsSettings(JSONObject p, JSONObject me) {
        Functions.requireUser(me);
        return new JSONArray(new java.util.ArrayList<Object>(settings(me)));
    }

    private static Object setChatPoints(JSONObject p, JSONObject me) {
        Functions.requireUser(me);
        int points = p.getIntValue("chatPonits");
        boolean able = false;
        for (JSONObject s : settings(me)) able |= s.getIntValue("points") == points && s.getBooleanValue("isAble");
        if (!able) throw new CloudError(1407, "认证后才能设置这个价格");
        Map<String, Object> fields = new HashMap<>();
        fields.put("chatPoints", points);
        store.update("_User", Functions.myId(me), fields);
        JSONObject r = new JSONObject();
        r.put("chatPoints", points);
        return r;
    }

    /**
     * The pay endpoint (billing): POST {channel, amount (price x 100), userObjId, UbChargeTypeId}
     * makes an unpaid charge; GET /pay/{id} tells what became of it. Nothing here makes it paid.
     */
    static Object pay(String method, String chargeId, JSONObject body) {
        synchronized (store) {
            if ("GET".equals(method)) {
                JSONObject charge = store.get("Charge", chargeId);
                if (charge == null) throw new CloudError(404, "No such charge.");
                return charge(charge);
            }
            JSONObject user = store.get("_User", body.getString("userObjId"));
            JSONObject type = store.get("UbChargeType", body.getString("UbChargeTypeId"));
            String channel = body.getString("channel");
            if (user == null) throw new CloudError(211, "该用户不存在");
            if (type == null) throw new CloudError(101, "No such charge type.");
            if (!"alipay".equals(channel) && !"wx".equals(channel) && !"upmp".equals(channel)) throw new CloudError(400, "Unknown channel.");
            if (body.getIntValue("amount") != type.getIntValue("price") * 100) throw new CloudError(400, "The amount is not the price of the charge type.");
            Map<String, Object> fields = new HashMap<>();
            fields.put("user", Store.pointer("_User", user.get("objectId")));
            fields.put("chargeType", Store.pointer("UbChargeType", type.get("objectId")));
            fields.put("channel", channel);
            fields.put("amount", body.getIntValue("amount"));
            fields.put("price", type.getIntValue("price"));
            fields.put("ubNumber", type.getIntValue("ubNumber"));
            return charge(store.create("Charge", fields));
        }
    }

    private static JSONObject charge(JSONObject stored) {
        JSONObject charge = new JSONObject();
        charge.put("id", stored.get("objectId"));
        charge.put("object", "charge");
        charge.put("channel", stored.get("channel"));
        charge.put("amount", stored.get("amount"));
        charge.put("currency", "cny");
        charge.put("subject", stored.get("ubNumber") + "U币");
        charge.put("paid", stored.getBooleanValue("__paid"));
        charge.put("created", stored.get("createdAt"));
        return charge;
    }
}
