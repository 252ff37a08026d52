// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server. It hands every stored file, seed or saved, as
// the file: url of a real file; the seed's images lie beside the seed file (stubs/anode/images).
package com.solvera.anode;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvera.anode.utility.SerializableJSONObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ch.boye.httpclientandroidlib.NameValuePair;

/**
 * The server's side, in process: records (JSON objects with id, __type, created_at and
 * updated_at) per class, loaded from the seed file, with the queries, saves, session and named
 * methods the backend offers. Every member runs under the store's lock.
 *
 * A nested {"__type", "id"} that names a stored record is a link: it is read as that record (two
 * links deep at most) and written back as a link. Other nested typed objects (owned children
 * such as follow_up_items) are kept inline in their parent.
 */
final class LocalStore {

    static final String USER = "user";
    private static final int MAX_LINK_DEPTH = 2;
    private static final String[] DOCUMENT_TYPES = {"brochure", "manual", "datasheet", "sales_presentation", "video"};
    private static final String[] SYNC_LISTS = {"top_20", "recent", "all"};
    private static final String[] LOCATION_FIELDS = {"location_name", "contact_name", "contact_type", "demo_reason",
            "contact_phone_number", "contact_email_address"};
    private static final double EARTH_RADIUS_KM = 6371.0;

    private final Context context;
    private final SharedPreferences session;
    private final Map<String, List<JSONObject>> classes = new HashMap<String, List<JSONObject>>();
    private long lastId;
    private AnodeUser currentUser;

    LocalStore(Context context, File seed) {
        this.context = context;
        session = context.getSharedPreferences("anode_session", Context.MODE_PRIVATE);
        try {
            JSONArray records = new JSONArray(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            String now = now();
            File folder = seed.getAbsoluteFile().getParentFile();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                String type = normalise(record.getString("__type"));
                record.put("__type", type);
                if (!record.has("created_at")) {
                    record.put("created_at", now);
                }
                if (!record.has("updated_at")) {
                    record.put("updated_at", record.get("created_at"));
                }
                resolveFiles(record, folder);
                records(type).add(record);
                lastId = Math.max(lastId, maxId(record));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the seed data " + seed.getAbsolutePath(), e);
        }
    }

    /** Class names are used with and without a leading slash ("/product" and "product"). */
    static String normalise(String className) {
        return className != null && className.startsWith("/") ? className.substring(1) : className;
    }

    static Map<String, String> params(List<NameValuePair> params) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (params != null) {
            for (NameValuePair param : params) {
                values.put(param.getName(), param.getValue());
            }
        }
        return values;
    }

    /** A saved file as its size variants; every variant is the one stored copy. */
    static Object fileJson(AnodeFile file) {
        if (file.url == null) {
            return JSONObject.NULL;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("original", file.url).put("medium", file.url).put("thumb", file.url);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * A seed file field (its variants, no __type) names its files by paths relative to the seed
     * file's folder; each becomes that file's file: url, the form a saved file's url has.
     */
    private static void resolveFiles(Object value, File folder) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            boolean file = json.has("thumb") && !json.has("__type");
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object child = json.get(key);
                if (file && child instanceof String) {
                    json.put(key, new File(folder, (String) child).toURI().toString());
                } else {
                    resolveFiles(child, folder);
                }
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                resolveFiles(((JSONArray) value).get(i), folder);
            }
        }
    }

    private static long maxId(Object value) {
        long max = 0;
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            max = json.optLong("id");
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                max = Math.max(max, maxId(json.opt(keys.next())));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                max = Math.max(max, maxId(((JSONArray) value).opt(i)));
            }
        }
        return max;
    }

    private static String now() {
        return AnodeClient.dateFormat.format(new Date());
    }

    private List<JSONObject> records(String className) {
        List<JSONObject> records = classes.get(className);
        if (records == null) {
            records = new ArrayList<JSONObject>();
            classes.put(className, records);
        }
        return records;
    }

    private JSONObject record(String className, long id) {
        List<JSONObject> records = classes.get(normalise(className));
        if (records != null) {
            for (JSONObject record : records) {
                if (record.optLong("id") == id) {
                    return record;
                }
            }
        }
        return null;
    }

    private Long sessionUserId() {
        return session.contains("user_id") ? session.getLong("user_id", 0) : null;
    }

    /** Records created by a user (audits, follow-ups, opportunities) are seen only by that user. */
    private boolean visible(JSONObject record) {
        return !record.has("owner_id") || Long.valueOf(record.optLong("owner_id")).equals(sessionUserId());
    }

    private List<JSONObject> visibleRecords(String className) {
        List<JSONObject> visible = new ArrayList<JSONObject>();
        for (JSONObject record : records(className)) {
            if (visible(record)) {
                visible.add(record);
            }
        }
        return visible;
    }

    private JSONObject visibleRecord(String className, Long id) throws AnodeException {
        JSONObject record = id == null ? null : record(className, id);
        if (record == null || !visible(record)) {
            throw new AnodeException(HttpStatusCode.NOT_FOUND, "No " + className + " with id " + id);
        }
        return record;
    }

    private JSONObject newRecord(String className, String now) throws JSONException {
        JSONObject record = new JSONObject().put("__type", className).put("id", ++lastId)
                .put("created_at", now).put("updated_at", now);
        records(className).add(record);
        return record;
    }

    // ---- reading: records to objects

    private AnodeObject toObject(JSONObject record) {
        try {
            return AnodeObject.fromJson(expand(record, 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<AnodeObject> toObjects(List<JSONObject> records) {
        List<AnodeObject> objects = new ArrayList<AnodeObject>();
        for (JSONObject record : records) {
            objects.add(toObject(record));
        }
        return objects;
    }

    /** A copy with links replaced by the records they name; a user's password stays behind. */
    private JSONObject expand(JSONObject json, int depth) throws JSONException {
        JSONObject copy = new JSONObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            copy.put(key, expandValue(json.get(key), depth));
        }
        if (USER.equals(copy.optString("__type"))) {
            copy.remove("password");
        }
        return copy;
    }

    private Object expandValue(Object value, int depth) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            JSONObject linked = json.has("__type") && json.has("id")
                    ? record(json.getString("__type"), json.getLong("id")) : null;
            if (linked != null && linked != json) {
                return depth < MAX_LINK_DEPTH ? expand(linked, depth + 1) : link(linked);
            }
            return expand(json, depth);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray copy = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                copy.put(expandValue(array.get(i), depth));
            }
            return copy;
        }
        return value;
    }

    private static JSONObject link(JSONObject record) throws JSONException {
        return new JSONObject().put("__type", record.getString("__type")).put("id", record.getLong("id"));
    }

    // ---- queries

    /** The settings of one find, taken when it is called. */
    static final class Find {
        final String className;
        final String parentClass;
        final Long parentId;
        final JSONObject parentJson;
        final String relationName;
        final String orderBy;
        final AnodeQuery.OrderDirection direction;
        final Integer limit;
        final Long skip;
        final boolean paged;
        AnodePredicate predicate;
        List<Long> ids;
        String method;
        Map<String, String> params;

        Find(AnodeQuery query, boolean paged) {
            className = query.className;
            parentClass = query.parentClass;
            parentId = query.parentId;
            parentJson = query.parentJson;
            relationName = query.relationName;
            orderBy = query.orderBy;
            direction = query.orderDirection;
            limit = query.limit;
            skip = query.skip;
            this.paged = paged;
        }
    }

    synchronized List<AnodeObject> find(Find find) throws AnodeException {
        List<JSONObject> found;
        if (find.method != null) {
            found = method(find.className, find.method, find.params);
        } else if (find.relationName != null) {
            found = related(find);
        } else {
            found = visibleRecords(find.className);
        }
        Set<Long> ids = null;
        if (find.ids != null) {
            // Compared by value: the ids may arrive boxed as another Number type.
            ids = new HashSet<Long>();
            for (Object id : find.ids) {
                ids.add(((Number) id).longValue());
            }
        }
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject record : found) {
            if ((find.predicate == null || find.predicate.matches(record))
                    && (ids == null || ids.contains(record.optLong("id")))) {
                result.add(record);
            }
        }
        if (find.orderBy != null) {
            sort(result, find.orderBy, find.direction);
        }
        if (find.paged) {
            int from = (int) Math.min(find.skip == null ? 0 : find.skip, result.size());
            int to = find.limit == null ? result.size() : Math.min(from + find.limit, result.size());
            result = result.subList(from, to);
        }
        return toObjects(result);
    }

    synchronized AnodeObject findById(String className, Long id) throws AnodeException {
        return toObject(visibleRecord(className, id));
    }

    /** The records of the query's class whose ids the parent holds in the relation field. */
    private List<JSONObject> related(Find find) {
        JSONObject parent = find.parentId == null ? null : record(find.parentClass, find.parentId);
        JSONArray links = (parent != null ? parent : find.parentJson).optJSONArray(find.relationName);
        List<JSONObject> related = new ArrayList<JSONObject>();
        for (long id : ids(links)) {
            JSONObject record = record(find.className, id);
            if (record != null && visible(record)) {
                related.add(record);
            }
        }
        return related;
    }

    /** Ids of a relation field: plain ids or objects carrying an id. */
    private static List<Long> ids(JSONArray links) {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; links != null && i < links.length(); i++) {
            Object link = links.opt(i);
            if (link instanceof Number) {
                ids.add(((Number) link).longValue());
            } else if (link instanceof JSONObject && ((JSONObject) link).has("id")) {
                ids.add(((JSONObject) link).optLong("id"));
            }
        }
        return ids;
    }

    /**
     * Sorts by one field (with the query's direction) or by a list such as "product_type DESC,
     * name"; missing values sort first.
     */
    private static void sort(List<JSONObject> records, String orderBy, AnodeQuery.OrderDirection direction) {
        Comparator<JSONObject> order = null;
        String[] terms = orderBy.split(",");
        for (String term : terms) {
            String[] words = term.trim().split("\\s+");
            final String field = words[0];
            boolean descending = words.length > 1
                    ? words[1].equalsIgnoreCase("DESC")
                    : terms.length == 1 && direction == AnodeQuery.OrderDirection.DECENDING;
            Comparator<JSONObject> byField = (a, b) -> compare(a.opt(field), b.opt(field));
            if (descending) {
                byField = byField.reversed();
            }
            order = order == null ? byField : order.thenComparing(byField);
        }
        Collections.sort(records, order);
    }

    private static int compare(Object a, Object b) {
        boolean aMissing = a == null || a == JSONObject.NULL;
        boolean bMissing = b == null || b == JSONObject.NULL;
        if (aMissing || bMissing) {
            return Boolean.compare(!aMissing, !bMissing);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        // Dates are ISO-8601 text in UTC, so text order is time order.
        return a.toString().compareToIgnoreCase(b.toString());
    }

    // ---- named queries (findObjects(method, params))

    private List<JSONObject> method(String className, String method, Map<String, String> params) throws AnodeException {
        switch (method) {
            case "hierarchy":
                return visibleRecords(className);
            case "search":
                return search(className, params.get("query"));
            case "demos":
                return withField(visibleRecords(className), "resource_type", "demo");
            case "materials":
                return withField(visibleRecords(className), "resource_type", "material");
            case "find_nearby_demos":
                return nearbyDemos(className, params);
            case "list_handles":
                return listHandles(className);
            case "auto_sync_listing":
                return syncListing(params.get("list_name"), params.get("document_types"));
            default:
                throw new AnodeException(HttpStatusCode.NOT_FOUND, "No method " + method + " on " + className);
        }
    }

    /** Records whose name contains the query text, ignoring case. */
    private List<JSONObject> search(String className, String query) {
        String text = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject record : visibleRecords(className)) {
            if (record.optString("name").toLowerCase(Locale.ROOT).contains(text)) {
                found.add(record);
            }
        }
        return found;
    }

    private static List<JSONObject> withField(List<JSONObject> records, String field, String value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject record : records) {
            if (value.equals(record.optString(field))) {
                found.add(record);
            }
        }
        return found;
    }

    /**
     * Demos whose last location lies within radius km of the point, nearest first, at most limit
     * of them.
     */
    private List<JSONObject> nearbyDemos(String className, Map<String, String> params) throws AnodeException {
        double latitude = number(params, "latitude");
        double longitude = number(params, "longitude");
        double radius = params.containsKey("radius") ? number(params, "radius") : Double.MAX_VALUE;
        int limit = params.containsKey("limit") ? (int) number(params, "limit") : Integer.MAX_VALUE;
        final Map<JSONObject, Double> distances = new IdentityHashMap<JSONObject, Double>();
        for (JSONObject demo : withField(visibleRecords(className), "resource_type", "demo")) {
            JSONObject location = demo.optJSONObject("last_location");
            if (location == null || !location.has("latitude") || !location.has("longitude")) {
                continue;
            }
            double distance = distanceKm(latitude, longitude,
                    Double.parseDouble(location.optString("latitude")), Double.parseDouble(location.optString("longitude")));
            if (distance <= radius) {
                distances.put(demo, distance);
            }
        }
        List<JSONObject> nearby = new ArrayList<JSONObject>(distances.keySet());
        Collections.sort(nearby, (a, b) -> Double.compare(distances.get(a), distances.get(b)));
        return nearby.subList(0, Math.min(limit, nearby.size()));
    }

    /** A number parameter; a decimal comma (from "%f" in some locales) is read as a point. */
    private static double number(Map<String, String> params, String name) throws AnodeException {
        String value = params.get(name);
        try {
            return Double.parseDouble(value.trim().replace(',', '.'));
        } catch (NullPointerException | NumberFormatException e) {
            throw new AnodeException(HttpStatusCode.BAD_REQUEST, "Parameter " + name + " must be a number, was " + value);
        }
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    /** The list_handle records that some training category (document_category) files under. */
    private List<JSONObject> listHandles(String className) {
        Set<String> used = new HashSet<String>();
        for (JSONObject category : visibleRecords(className)) {
            used.add(category.optString("list_handle"));
        }
        List<JSONObject> handles = new ArrayList<JSONObject>();
        for (JSONObject handle : visibleRecords("list_handle")) {
            if (used.contains(handle.optString("name"))) {
                handles.add(handle);
            }
        }
        return handles;
    }

    /**
     * The documents of the products in a sync list (all; recent: products flagged recent; top_20:
     * the 20 best by rank), once each, of the given comma-separated types (all types when none).
     */
    private List<JSONObject> syncListing(String listName, String documentTypes) throws AnodeException {
        List<JSONObject> products;
        if ("all".equals(listName)) {
            products = visibleRecords("product");
        } else if ("recent".equals(listName)) {
            products = withField(visibleRecords("product"), "recent", "true");
        } else if ("top_20".equals(listName)) {
            products = new ArrayList<JSONObject>();
            for (JSONObject product : visibleRecords("product")) {
                if (product.has("rank")) {
                    products.add(product);
                }
            }
            sort(products, "rank", null);
            products = products.subList(0, Math.min(20, products.size()));
        } else {
            throw new AnodeException(HttpStatusCode.BAD_REQUEST, "Unknown list " + listName);
        }
        Set<String> types = new HashSet<String>();
        for (String type : (documentTypes == null ? "" : documentTypes).split(",")) {
            if (!type.trim().isEmpty()) {
                types.add(type.trim());
            }
        }
        Set<Long> ids = new LinkedHashSet<Long>();
        for (JSONObject product : products) {
            ids.addAll(ids(product.optJSONArray("documents")));
        }
        List<JSONObject> documents = new ArrayList<JSONObject>();
        for (Long id : ids) {
            JSONObject document = record("document", id);
            if (document != null && (types.isEmpty() || types.contains(document.optString("document_type")))) {
                documents.add(document);
            }
        }
        return documents;
    }

    // ---- named methods (callMethod)

    synchronized JsonResponse callMethod(AnodeObject target, String method, Map<String, String> params) throws AnodeException {
        try {
            switch (method) {
                case "auto_sync_size_listing":
                    return new JsonResponse(syncSizes());
                case "track":
                    return new JsonResponse(expand(track(params), 0));
                case "send_message":
                    return new JsonResponse(sendMessage(target, params));
                case "generate_token":
                    return new JsonResponse(generateToken(target));
                default:
                    throw new AnodeException(HttpStatusCode.NOT_FOUND, "No method " + method + " on " + target.className);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Per sync list, the kilobytes of its documents per document type (0 for none). */
    private JSONObject syncSizes() throws AnodeException, JSONException {
        JSONObject sizes = new JSONObject();
        for (String list : SYNC_LISTS) {
            Map<String, Double> kb = new LinkedHashMap<String, Double>();
            for (String type : DOCUMENT_TYPES) {
                kb.put(type, 0.0);
            }
            for (JSONObject document : syncListing(list, null)) {
                String type = document.optString("document_type");
                if (kb.containsKey(type)) {
                    kb.put(type, kb.get(type) + document.optDouble("size_kb", 0));
                }
            }
            JSONObject listSizes = new JSONObject();
            for (Map.Entry<String, Double> entry : kb.entrySet()) {
                listSizes.put(entry.getKey(), Math.round(entry.getValue()));
            }
            sizes.put(list, listSizes);
        }
        return sizes;
    }

    /**
     * Tracks a resource: a known serial_number moves that resource, otherwise a new one is made.
     * The location and contact fields sent become its last_location.
     */
    private JSONObject track(Map<String, String> params) throws AnodeException, JSONException {
        String serialNumber = params.get("serial_number");
        String now = now();
        JSONObject resource = null;
        for (JSONObject record : records("resource")) {
            if (serialNumber != null && !serialNumber.isEmpty() && serialNumber.equals(record.optString("serial_number"))) {
                resource = record;
            }
        }
        JSONObject location = new JSONObject().put("__type", "location");
        for (String field : LOCATION_FIELDS) {
            if (params.containsKey(field)) {
                location.put(field, params.get(field));
            }
        }
        if (params.containsKey("latitude") && params.containsKey("longitude")) {
            location.put("latitude", String.valueOf(number(params, "latitude")));
            location.put("longitude", String.valueOf(number(params, "longitude")));
        }
        if (resource == null) {
            resource = newRecord("resource", now);
        }
        for (String field : new String[] {"name", "resource_type", "serial_number"}) {
            if (params.containsKey(field)) {
                resource.put(field, params.get(field));
            }
        }
        String contactName = params.get("contact_name");
        if (contactName == null || contactName.isEmpty()) {
            contactName = params.get("location_name");
        }
        resource.put("last_location", location);
        resource.put("contact", new JSONObject().put("name", contactName == null ? "" : contactName));
        resource.put("updated_at", now);
        return resource;
    }

    /** There is no mail server: the message is kept in the outbox collection. */
    private JSONObject sendMessage(AnodeObject user, Map<String, String> params) throws AnodeException, JSONException {
        JSONObject sender = visibleRecord(user.className, user.objectId);
        JSONObject message = newRecord("outbox", now());
        message.put("user_id", sender.getLong("id")).put("from", sender.optString("email"))
                .put("to", params.get("to")).put("subject", params.get("subject")).put("message", params.get("message"));
        return new JSONObject().put("id", message.getLong("id")).put("status", "queued");
    }

    /** A random token for the user, kept in the token collection. */
    private JSONObject generateToken(AnodeObject user) throws AnodeException, JSONException {
        JSONObject owner = visibleRecord(user.className, user.objectId);
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format(Locale.US, "%02x", b));
        }
        newRecord("token", now()).put("user_id", owner.getLong("id")).put("token", token.toString());
        return new JSONObject().put("token", token.toString());
    }

    // ---- saving

    /**
     * Creates or updates the object. Owned children (typed objects not stored on their own) are
     * written inline: new ones get ids, flagged ones (destroyOnSave) are left out; links to
     * stored records stay links; files are written under the app's files dir.
     */
    synchronized void save(AnodeObject object) throws AnodeException {
        try {
            String now = now();
            JSONObject existing = object.objectId == null ? null : visibleRecord(object.className, object.objectId);
            boolean user = object instanceof AnodeUser;
            JSONObject company = null;
            if (user) {
                JSONObject other = userByEmail(object.getString("email"));
                if (other != null && (existing == null || other != existing)) {
                    throw new AnodeException(HttpStatusCode.BAD_REQUEST, "The e-mail address " + object.getString("email") + " is already in use.");
                }
                Long companyId = object.getLong("company_id");
                if (companyId != null) {
                    JSONObject stored = record("company", companyId);
                    if (stored == null) {
                        throw new AnodeException(HttpStatusCode.BAD_REQUEST, "No company with id " + companyId);
                    }
                    company = new JSONObject().put("id", companyId).put("name", stored.optString("name"));
                }
            }
            JSONObject fields = new JSONObject();
            for (Map.Entry<String, Object> field : object.fields.entrySet()) {
                if (!field.getKey().equals("created_at") && !field.getKey().equals("updated_at")) {
                    fields.put(field.getKey(), storeValue(field.getValue(), now));
                }
            }
            JSONObject record = existing != null ? existing : newRecord(object.className, now);
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                record.put(key, fields.get(key));
            }
            if (existing == null || object.dirty) {
                record.put("updated_at", now);
            }
            if (user) {
                AnodeUser anodeUser = (AnodeUser) object;
                if (anodeUser.password != null) {
                    record.put("password", anodeUser.password);
                    anodeUser.password = null;
                }
                if (existing == null) {
                    // A signed-up account waits for activation.
                    record.put("active", false);
                }
                if (company != null) {
                    record.put("company", company);
                    object.fields.put("company", SerializableJSONObject.fromJSONObject(company));
                }
            } else if (existing == null && sessionUserId() != null) {
                record.put("owner_id", sessionUserId());
            }
            object.objectId = record.getLong("id");
            object.fields.put("created_at", record.get("created_at"));
            object.fields.put("updated_at", record.get("updated_at"));
            object.dirty = false;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object storeValue(Object value, String now) throws AnodeException, JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof AnodeFile) {
            return fileJson(upload((AnodeFile) value));
        }
        if (value instanceof AnodeObject) {
            return storeChild((AnodeObject) value, now);
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object element : (List<?>) value) {
                if (!(element instanceof AnodeObject && ((AnodeObject) element).getDestroyOnSave())) {
                    array.put(storeValue(element, now));
                }
            }
            return array;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            // A copy, so later changes to the caller's JSON do not reach the store unsaved.
            return expandValue(value, MAX_LINK_DEPTH);
        }
        if (value instanceof Date) {
            return AnodeClient.dateFormat.format((Date) value);
        }
        return value instanceof Number || value instanceof Boolean ? value : value.toString();
    }

    /** A stored record is written as a link; anything else is an owned child, kept inline. */
    private Object storeChild(AnodeObject child, String now) throws AnodeException, JSONException {
        if (child.objectId != null && record(child.className, child.objectId) != null) {
            return new JSONObject().put("__type", child.className).put("id", child.objectId);
        }
        if (child.objectId == null) {
            child.objectId = ++lastId;
            child.fields.put("created_at", now);
            child.dirty = true;
        }
        if (child.dirty) {
            child.fields.put("updated_at", now);
            child.dirty = false;
        }
        JSONObject json = new JSONObject();
        if (child.className != null) {
            json.put("__type", child.className);
        }
        json.put("id", child.objectId);
        for (Map.Entry<String, Object> field : child.fields.entrySet()) {
            json.put(field.getKey(), storeValue(field.getValue(), now));
        }
        return json;
    }

    private AnodeFile upload(AnodeFile file) throws AnodeException {
        if (file.url == null) {
            File directory = new File(context.getFilesDir(), "anode_files");
            File stored = new File(directory, (++lastId) + "_" + file.name);
            directory.mkdirs();
            try (OutputStream out = new FileOutputStream(stored)) {
                out.write(file.data);
            } catch (IOException e) {
                throw new AnodeException(HttpStatusCode.INTERNAL_SERVER_ERROR, "Cannot store " + file.name + ": " + e.getMessage());
            }
            file.url = stored.toURI().toString();
        }
        return file;
    }

    synchronized void destroy(AnodeObject object) throws AnodeException {
        records(object.className).remove(visibleRecord(object.className, object.objectId));
    }

    // ---- users and the session

    private JSONObject userByEmail(String email) {
        for (JSONObject user : records(USER)) {
            if (email != null && email.trim().equalsIgnoreCase(user.optString("email"))) {
                return user;
            }
        }
        return null;
    }

    synchronized AnodeUser currentUser() {
        Long id = sessionUserId();
        if (currentUser == null && id != null) {
            JSONObject record = record(USER, id);
            if (record != null) {
                currentUser = (AnodeUser) toObject(record);
            }
        }
        return currentUser;
    }

    synchronized AnodeUser login(String username, String password) throws AnodeException {
        JSONObject user = userByEmail(username);
        if (user == null || !user.optString("password").equals(password)) {
            throw new AnodeException(HttpStatusCode.BAD_REQUEST, "Invalid e-mail address or password.");
        }
        if (!user.optBoolean("active")) {
            throw new AnodeException(HttpStatusCode.UNAUTHORIZED, "This account has not been activated yet.");
        }
        session.edit().putLong("user_id", user.optLong("id")).apply();
        currentUser = (AnodeUser) toObject(user);
        return currentUser;
    }

    synchronized void logout() {
        session.edit().remove("user_id").apply();
        currentUser = null;
    }

    /** Records the reset request (the mail itself has no server to go through). */
    synchronized JsonResponse resetPassword(String username) throws AnodeException {
        JSONObject user = userByEmail(username);
        if (user == null) {
            throw new AnodeException(HttpStatusCode.BAD_REQUEST, "No account uses the e-mail address " + username + ".");
        }
        try {
            newRecord("password_reset", now()).put("user_id", user.getLong("id")).put("email", user.getString("email"));
            return new JsonResponse(new JSONObject().put("email", user.getString("email")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
