package cloudserver;

/**
 * The payment provider's part, for tests only: it marks a charge that the pay endpoint made as
 * paid, as a provider would once the money has come in. Nothing outside the tests can do this.
 */
public final class Payments {
    private Payments() {
    }

    public static void pay(String chargeId) {
        synchronized (CloudServer.store) {
            CloudServer.store.get("Charge", chargeId).put("__paid", true);
        }
    }

    /** The objectIds of the charges made for a user, oldest first. */
    public static java.util.List<String> charges(String userId) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        synchronized (CloudServer.store) {
            for (com.alibaba.fastjson.JSONObject c : Functions.where("Charge", "user", userId, null, null)) ids.add(c.getString("objectId"));
        }
        return ids;
    }
}
