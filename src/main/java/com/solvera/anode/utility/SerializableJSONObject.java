package com.solvera.anode.utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Marks a JSONObject as Serializable; all JSON behaviour comes from JSONObject unchanged.
 */
public class SerializableJSONObject extends JSONObject implements Serializable {


    public SerializableJSONObject() {
        super();
    }

    public SerializableJSONObject(Map m) {
        super(m);
    }

    public SerializableJSONObject(JSONTokener jsonTokener) throws JSONException {
        super(jsonTokener);
    }

    public SerializableJSONObject(String str) throws JSONException {
        super(str);
    }

    public SerializableJSONObject(JSONObject jsonObject, String[] names) throws JSONException {
        super(jsonObject, names);
    }

    /**
     * Gathers every key so the names constructor copies all entries; an empty source yields an
     * empty copy.
     */
    public static JSONObject fromJSONObject(JSONObject jsonObject) throws JSONException {
        List<String> keys = new ArrayList<String>();
        Iterator<String> i = jsonObject.keys();
        while(i.hasNext()) keys.add(i.next());
        return new SerializableJSONObject(jsonObject, keys.toArray(new String[keys.size()]));
    }

}
