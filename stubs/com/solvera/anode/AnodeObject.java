// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server.
package com.solvera.anode;

import com.solvera.anode.utility.SerializableJSONObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import ch.boye.httpclientandroidlib.NameValuePair;

/**
 * One backend object: a class name, an id once saved, and its fields. A nested JSON object that
 * carries "__type" is an AnodeObject, any other nested object stays a JSONObject; a JSON array
 * of objects is a List of AnodeObjects. Nested values are built once, so every get returns the
 * same instances.
 */
public class AnodeObject implements Serializable {

    // The state travels as JSON text (writeObject/readObject), because the JSONObject values
    // would serialize empty.
    transient String className;
    transient Long objectId;
    transient Map<String, Object> fields = new LinkedHashMap<String, Object>();
    private transient boolean destroyOnSave;
    /** Set by setObject and touch: the next save writes the object and bumps updated_at. */
    transient boolean dirty;

    public AnodeObject(String className) {
        this.className = LocalStore.normalise(className);
    }

    /** Builds the object a record or nested value describes: a user for class "user". */
    static AnodeObject fromJson(JSONObject json) {
        AnodeObject object = LocalStore.USER.equals(LocalStore.normalise(json.optString("__type")))
                ? new AnodeUser() : new AnodeObject((String) null);
        object.load(json);
        return object;
    }

    void load(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if ("__type".equals(key)) {
                className = LocalStore.normalise(value.toString());
            } else if ("id".equals(key)) {
                objectId = value instanceof Number ? ((Number) value).longValue() : null;
            } else {
                fields.put(key, fromJsonValue(value));
            }
        }
    }

    private static Object fromJsonValue(Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            if (json.has("__type")) {
                return fromJson(json);
            }
            try {
                return SerializableJSONObject.fromJSONObject(json);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (array.length() > 0 && array.opt(0) instanceof JSONObject) {
                List<AnodeObject> list = new ArrayList<AnodeObject>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject element = array.optJSONObject(i);
                    if (element != null) {
                        list.add(fromJson(element));
                    }
                }
                return list;
            }
        }
        return value;
    }

    /** The object as JSON: nested objects in full, files as their URL variants. */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (className != null) {
                json.put("__type", className);
            }
            if (objectId != null) {
                json.put("id", objectId);
            }
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                json.put(field.getKey(), toJsonValue(field.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof AnodeObject) {
            return ((AnodeObject) value).toJson();
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object element : (List<?>) value) {
                array.put(toJsonValue(element));
            }
            return array;
        }
        if (value instanceof AnodeFile) {
            return LocalStore.fileJson((AnodeFile) value);
        }
        if (value instanceof Date) {
            return AnodeClient.dateFormat.format((Date) value);
        }
        return value;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(toJson().toString());
        out.writeBoolean(destroyOnSave);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        fields = new LinkedHashMap<String, Object>();
        try {
            load(new JSONObject((String) in.readObject()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        destroyOnSave = in.readBoolean();
    }

    public Long getObjectId() {
        return objectId;
    }

    public boolean isNew() {
        return objectId == null;
    }

    /** Null for a missing key or JSON null; numbers and booleans come back as text. */
    public String getString(String key) {
        if ("__type".equals(key)) {
            return className;
        }
        if ("id".equals(key)) {
            return objectId == null ? null : objectId.toString();
        }
        Object value = fields.get(key);
        return value == null ? null : value.toString();
    }

    public Long getLong(String key) {
        if ("id".equals(key)) {
            return objectId;
        }
        Object value = fields.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value instanceof String ? Long.valueOf((String) value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Double getDouble(String key) {
        Object value = fields.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value instanceof String ? Double.valueOf((String) value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Boolean getBoolean(String key) {
        Object value = fields.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String ? Boolean.valueOf((String) value) : null;
    }

    /** As getBoolean, but false when the field is missing or null. */
    public boolean getPrimitiveBoolean(String key) {
        Boolean value = getBoolean(key);
        return value != null && value;
    }

    /** Parses the form AnodeClient.dateFormat writes, or the same without milliseconds. */
    public Date getDate(String key) {
        Object value = fields.get(key);
        if (value instanceof Date) {
            return (Date) value;
        }
        if (!(value instanceof String)) {
            return null;
        }
        try {
            return AnodeClient.dateFormat.parse((String) value);
        } catch (ParseException e) {
            SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            seconds.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return seconds.parse((String) value);
            } catch (ParseException notSeconds) {
                return null;
            }
        }
    }

    /**
     * The value as set or built: an AnodeObject, a JSONObject, a List of AnodeObjects, a file or
     * a plain value; null when missing.
     */
    public Object getObject(String key) {
        return fields.get(key);
    }

    /**
     * Never null, and the same mutable list on every call: a missing field starts as an empty
     * list kept on the object.
     */
    @SuppressWarnings("unchecked")
    public List<AnodeObject> getList(String key) {
        Object value = fields.get(key);
        if (value instanceof List) {
            return (List<AnodeObject>) value;
        }
        List<AnodeObject> list = new ArrayList<AnodeObject>();
        if (value == null) {
            fields.put(key, list);
        }
        return list;
    }

    /** The file set on this object (before or after its save); null for a stored file field. */
    public AnodeFile getFile(String key) {
        Object value = fields.get(key);
        return value instanceof AnodeFile ? (AnodeFile) value : null;
    }

    /** One size variant (thumb, medium, original) of a file field; null when it has none. */
    public AnodeFile getFile(String key, String variant) {
        Object value = fields.get(key);
        if (value instanceof AnodeFile) {
            return (AnodeFile) value;
        }
        if (value instanceof JSONObject) {
            String url = ((JSONObject) value).optString(variant, null);
            return url == null ? null : new AnodeFile(key, url);
        }
        return null;
    }

    public void setObject(String key, Object value) {
        fields.put(key, value);
        dirty = true;
    }

    /** A child flagged so is deleted when its parent is saved. */
    public void setDestroyOnSave(boolean destroyOnSave) {
        this.destroyOnSave = destroyOnSave;
    }

    public boolean getDestroyOnSave() {
        return destroyOnSave;
    }

    /** Marks a saved object changed, so the next save writes it even if only children changed. */
    public void touch() {
        dirty = true;
    }

    /** Creates or updates the object with its owned child lists and files; done gets it back. */
    public void save(final CompletionCallback cb) {
        AnodeClient.call(() -> {
            AnodeClient.store().save(this);
            return this;
        }, cb::done, cb::fail);
    }

    public void destroy(final CompletionCallback cb) {
        AnodeClient.call(() -> {
            AnodeClient.store().destroy(this);
            return this;
        }, cb::done, cb::fail);
    }

    /**
     * A named server method: of the class when this object is unsaved, of this object when it
     * is saved. done gets a JsonResponse.
     */
    public void callMethod(String methodName, List<NameValuePair> params, final CompletionCallback cb) {
        final Map<String, String> values = LocalStore.params(params);
        AnodeClient.call(() -> AnodeClient.store().callMethod(this, methodName, values), cb::done, cb::fail);
    }

    /** A query over the objects of className that this object links to through relationName. */
    public AnodeQuery getQuery(String relationName, String className) {
        return new AnodeQuery(className, this, relationName);
    }
}
