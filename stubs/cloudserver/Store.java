// Part of the stand-in for the app's LeanCloud back end: objects in memory, the SDK's field operations, queries and includes.
package cloudserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

class Store {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Set<String> PRIVATE = new HashSet<>(Arrays.asList("_salt", "_hash", "_session"));
    private static final Set<String> FIXED = new HashSet<>(Arrays.asList("objectId", "createdAt", "updatedAt", "ACL", "sessionToken", "className"));
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, LinkedHashMap<String, JSONObject>> tables = new HashMap<>();

    /** What the server does after an object of a class is saved or deleted (the cloud's hooks): before is null on create, after null on delete. */
    interface Hook {
        void changed(JSONObject before, JSONObject after);
    }

    static final Map<String, Hook> HOOKS = new HashMap<>();

    private void hook(String className, JSONObject before, JSONObject after) {
        Hook hook = HOOKS.get(className);
        if (hook != null) hook.changed(before, after);
    }

    synchronized void clear() {
        tables.clear();
    }

    private LinkedHashMap<String, JSONObject> table(String className) {
        return tables.computeIfAbsent(className, k -> new LinkedHashMap<>());
    }

    synchronized JSONObject get(String className, String objectId) {
        return objectId == null ? null : table(className).get(objectId);
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static JSONObject pointer(String className, Object objectId) {
        JSONObject p = new JSONObject();
        p.put("__type", "Pointer");
        p.put("className", className);
        p.put("objectId", objectId);
        return p;
    }

    synchronized JSONObject create(String className, Map<String, ?> fields) {
        JSONObject o = new JSONObject();
        String time = now();
        o.put("objectId", token(12));
        o.put("createdAt", time);
        o.put("updatedAt", time);
        if ("_User".equals(className)) o.put("_session", token(16));
        apply(className, o, fields);
        table(className).put(o.getString("objectId"), o);
        // The hook gets the stored object itself, so a field it sets, such as the friend circle's
        // commentCount, stays saved. In LeanCloud's afterSave, changing the object does not save
        // it. If a hook throws here, create fails even though the row is already in the table.
        hook(className, null, o);
        return o;
    }

    synchronized JSONObject update(String className, String objectId, Map<String, ?> fields) {
        JSONObject o = get(className, objectId);
        if (o == null) throw new CloudServer.CloudError(101, "Object not found.");
        JSONObject before = (JSONObject) o.clone();
        apply(className, o, fields);
        o.put("updatedAt", now());
        hook(className, before, o);
        return o;
    }

    synchronized JSONObject delete(String className, String objectId) {
        JSONObject gone = table(className).remove(objectId);
        if (gone != null) hook(className, gone, null);
        return gone;
    }

    private void apply(String className, JSONObject o, Map<String, ?> fields) {
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            // An ACL sent by the client is dropped here, and the store never stores or checks an
            // ACL, while LeanCloud keeps the ACL field and enforces it.
            if (key.startsWith("__") || FIXED.contains(key) || PRIVATE.contains(key)) continue;
            if ("_User".equals(className) && key.equals("password")) {
                setPassword(o, String.valueOf(value));
            } else if (value instanceof Map && ((Map<?, ?>) value).get("__op") != null) {
                applyOp(o, key, (Map<?, ?>) value);
            } else {
                o.put(key, value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void applyOp(JSONObject o, String key, Map<?, ?> op) {
        String name = String.valueOf(op.get("__op"));
        List<?> objects = op.get("objects") instanceof List ? (List<?>) op.get("objects") : Collections.emptyList();
        JSONArray list = new JSONArray();
        if (o.get(key) instanceof List) list.addAll((List<Object>) o.get(key));
        switch (name) {
            case "Delete":
                o.remove(key);
                return;
            case "Increment":
                Number old = o.get(key) instanceof Number ? (Number) o.get(key) : 0;
                Number amount = (Number) op.get("amount");
                boolean whole = !(old instanceof Double || amount instanceof Double || old instanceof java.math.BigDecimal || amount instanceof java.math.BigDecimal);
                o.put(key, whole ? (Object) (old.longValue() + amount.longValue()) : old.doubleValue() + amount.doubleValue());
                return;
            case "Add":
                list.addAll(objects);
                break;
            case "AddUnique":
                for (Object x : objects) if (list.stream().noneMatch(y -> same(x, y))) list.add(x);
                break;
            case "Remove":
                list.removeIf(y -> objects.stream().anyMatch(x -> same(x, y)));
                break;
            default:
                // AddRelation and RemoveRelation, which LeanCloud accepts on relation fields, end
                // here with error 107.
                throw new CloudServer.CloudError(107, "Unsupported operation: " + name);
        }
        o.put(key, list);
    }

    /** The value a field is compared and sorted by: numbers as doubles, dates by iso, objects, pointers and files by id. */
    static Object key(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if ("Date".equals(m.get("__type"))) return m.get("iso");
            if (m.get("objectId") != null) return m.get("objectId");
            if (m.get("id") != null) return m.get("id");
        }
        return v;
    }

    private static boolean same(Object a, Object b) {
        return Objects.equals(key(a), key(b));
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        Object x = key(a), y = key(b);
        if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
        if (x instanceof Comparable && x.getClass() == y.getClass()) return ((Comparable<Object>) x).compareTo(y);
        return 0;
    }

    synchronized List<JSONObject> find(String className, Map<?, ?> where) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : table(className).values()) if (where == null || matches(o, where)) rows.add(o);
        return rows;
    }

    synchronized JSONObject first(String className, String field, Object value) {
        for (JSONObject o : table(className).values()) if (equalsValue(o.get(field), value)) return o;
        return null;
    }

    private boolean matches(JSONObject o, Map<?, ?> where) {
        for (Map.Entry<?, ?> e : where.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object cond = e.getValue();
            if (key.equals("$or")) {
                if (((List<?>) cond).stream().noneMatch(w -> matches(o, (Map<?, ?>) w))) return false;
            } else if (key.equals("$and")) {
                if (!((List<?>) cond).stream().allMatch(w -> matches(o, (Map<?, ?>) w))) return false;
            } else if (!matchField(o.get(key), cond)) {
                return false;
            }
        }
        return true;
    }

    private boolean matchField(Object value, Object cond) {
        if (!(cond instanceof Map) || ((Map<?, ?>) cond).keySet().stream().noneMatch(k -> String.valueOf(k).startsWith("$"))) {
            return equalsValue(value, cond);
        }
        Map<?, ?> ops = (Map<?, ?>) cond;
        for (Map.Entry<?, ?> e : ops.entrySet()) {
            String op = String.valueOf(e.getKey());
            Object arg = e.getValue();
            boolean ok;
            switch (op) {
                case "$ne": ok = !equalsValue(value, arg); break;
                case "$in": ok = ((List<?>) arg).stream().anyMatch(a -> equalsValue(value, a)); break;
                case "$nin": ok = ((List<?>) arg).stream().noneMatch(a -> equalsValue(value, a)); break;
                case "$all": ok = value instanceof List && ((List<?>) arg).stream().allMatch(a -> equalsValue(value, a)); break;
                case "$gt": ok = value != null && compare(value, arg) > 0; break;
                case "$gte": ok = value != null && compare(value, arg) >= 0; break;
                case "$lt": ok = value != null && compare(value, arg) < 0; break;
                case "$lte": ok = value != null && compare(value, arg) <= 0; break;
                case "$exists": ok = (value != null) == Boolean.TRUE.equals(arg); break;
                case "$options": ok = true; break;
                case "$regex":
                    int flags = String.valueOf(ops.get("$options")).contains("i") ? Pattern.CASE_INSENSITIVE : 0;
                    ok = value instanceof String && Pattern.compile(String.valueOf(arg), flags).matcher((String) value).find();
                    break;
                case "$inQuery":
                case "$notInQuery":
                    Map<?, ?> query = (Map<?, ?>) arg;
                    Set<Object> ids = new HashSet<>();
                    for (JSONObject o : find(String.valueOf(query.get("className")), (Map<?, ?>) query.get("where"))) ids.add(o.get("objectId"));
                    ok = ids.contains(key(value)) == op.equals("$inQuery");
                    break;
                default:
                    // Operators LeanCloud also accepts, such as $select, $dontSelect, $relatedTo
                    // and the geo queries, end here with error 102.
                    throw new CloudServer.CloudError(102, "Unsupported query operator: " + op);
            }
            if (!ok) return false;
        }
        return true;
    }

    private static boolean equalsValue(Object value, Object cond) {
        if (value instanceof List) return ((List<?>) value).stream().anyMatch(v -> equalsValue(v, cond));
        return same(value, cond);
    }

    /** GET classes/{className} (or users): where, order, skip, limit, include, keys and count. */
    synchronized JSONObject query(String className, Map<String, String> params) {
        List<JSONObject> rows = find(className, params.containsKey("where") ? JSON.parseObject(params.get("where")) : null);
        if (params.get("order") != null) {
            Comparator<JSONObject> order = (a, b) -> 0;
            for (String field : params.get("order").split(",")) {
                String name = field.trim().replaceFirst("^-", "");
                Comparator<JSONObject> c = (a, b) -> compare(a.get(name), b.get(name));
                order = order.thenComparing(field.trim().startsWith("-") ? c.reversed() : c);
            }
            rows.sort(order);
        }
        int skip = Math.min(rows.size(), number(params.get("skip"), 0));
        // The limit defaults to 100 as in LeanCloud, but no upper cap is applied, while LeanCloud
        // caps it at 1000.
        int limit = number(params.get("limit"), 100);
        JSONArray results = new JSONArray();
        for (JSONObject o : rows.subList(skip, Math.min(rows.size(), skip + limit))) {
            results.add(out(className, o, list(params.get("include")), list(params.get("keys"))));
        }
        JSONObject reply = new JSONObject();
        reply.put("results", results);
        if ("1".equals(params.get("count"))) reply.put("count", rows.size());
        return reply;
    }

    private static int number(String s, int fallback) {
        return s == null || s.isEmpty() ? fallback : Integer.parseInt(s);
    }

    static List<String> list(String commaSeparated) {
        return commaSeparated == null || commaSeparated.isEmpty() ? null : Arrays.asList(commaSeparated.split(","));
    }

    /** An object as the API returns it: no private fields, files with their url, included pointers as whole objects. */
    synchronized JSONObject out(String className, JSONObject o, Collection<String> include, Collection<String> keys) {
        JSONObject r = new JSONObject();
        for (Map.Entry<String, Object> e : o.entrySet()) {
            String k = e.getKey();
            if (PRIVATE.contains(k) || keys != null && !FIXED.contains(k) && !keys.contains(k)) continue;
            r.put(k, value(e.getValue(), sub(include, k)));
        }
        return r;
    }

    private Object value(Object v, List<String> include) {
        if (v instanceof List) {
            JSONArray a = new JSONArray();
            for (Object x : (List<?>) v) a.add(value(x, include));
            return a;
        }
        if (!(v instanceof Map)) return v;
        Map<?, ?> m = (Map<?, ?>) v;
        if ("File".equals(m.get("__type"))) return file(m);
        if ("Pointer".equals(m.get("__type")) && include != null) {
            String className = String.valueOf(m.get("className"));
            JSONObject target = get(className, (String) m.get("objectId"));
            if (target != null) {
                JSONObject r = out(className, target, include, null);
                r.put("__type", "Object");
                r.put("className", className);
                return r;
            }
        }
        return v;
    }

    private static List<String> sub(Collection<String> include, String key) {
        if (include == null) return null;
        List<String> r = null;
        for (String path : include) {
            if (path.equals(key) || path.startsWith(key + ".")) {
                if (r == null) r = new ArrayList<>();
                if (!path.equals(key)) r.add(path.substring(key.length() + 1));
            }
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    synchronized JSONObject file(Map<?, ?> m) {
        Object id = m.get("objectId") != null ? m.get("objectId") : m.get("id");
        JSONObject f = id == null ? null : get("_File", String.valueOf(id));
        if (f == null) return new JSONObject((Map<String, Object>) m);
        JSONObject r = new JSONObject();
        r.put("__type", "File");
        r.put("objectId", id);
        for (String k : new String[]{"url", "name", "metaData", "mime_type", "bucket"}) r.put(k, f.get(k));
        return r;
    }

    /** POST batch/save: creates and updates in order, children first (a saved child's cid is its objectId), answered per __internalId. */
    @SuppressWarnings("unchecked")
    synchronized JSONObject batchSave(List<?> requests, JSONObject me) {
        JSONObject reply = new JSONObject();
        Map<String, Object> made = new HashMap<>();
        for (Object item : requests) {
            Map<String, Object> request = (Map<String, Object>) item;
            Map<String, Object> body = request.get("body") instanceof Map ? (Map<String, Object>) request.get("body") : new JSONObject();
            String[] path = String.valueOf(request.get("path")).replaceFirst("^/?1\\.1/", "").split("/");
            boolean classes = path[0].equals("classes");
            String className = classes ? path[1] : CloudServer.className(path[0]);
            String id = path.length > (classes ? 2 : 1) ? path[classes ? 2 : 1] : null;
            if (body.get("__children") instanceof List) {
                for (Object c : (List<?>) body.get("__children")) {
                    Map<String, Object> child = (Map<String, Object>) c;
                    body.put(String.valueOf(child.get("key")), pointer(String.valueOf(child.get("className")), made.getOrDefault(String.valueOf(child.get("cid")), child.get("cid"))));
                }
            }
            if (id == null && "_Installation".equals(className) && body.get("installationId") != null) {
                JSONObject old = first(className, "installationId", body.get("installationId"));
                if (old != null) id = old.getString("objectId");
            }
            if (id != null && "_User".equals(className) && (me == null || !id.equals(me.getString("objectId")))) {
                throw new CloudServer.CloudError(206, "The user cannot be altered by a client without the session.");
            }
            JSONObject saved = id == null ? create(className, body) : update(className, id, body);
            JSONObject result = new JSONObject();
            for (String k : new String[]{"objectId", "createdAt", "updatedAt"}) result.put(k, saved.get(k));
            Object internalId = body.get("__internalId") != null ? body.get("__internalId") : saved.get("objectId");
            made.put(String.valueOf(internalId), saved.get("objectId"));
            reply.put(String.valueOf(internalId), result);
        }
        return reply;
    }

    static void setPassword(JSONObject user, String password) {
        String salt = token(16);
        user.put("_salt", salt);
        user.put("_hash", hash(password, salt));
    }

    static boolean checkPassword(JSONObject user, String password) {
        if (password == null || user.get("_hash") == null) return false;
        byte[] given = hash(password, user.getString("_salt")).getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(given, user.getString("_hash").getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
            StringBuilder s = new StringBuilder();
            for (byte b : SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded()) s.append(String.format("%02x", b));
            return s.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
