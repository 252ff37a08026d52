/*
 * Makes a JSONObject usable with Java serialization. On write, the whole object goes out as one
 * JSON string. On read, that string is parsed and each entry is put back into this instance. The
 * constructors pass straight to JSONObject, and fromJSONObject wraps an existing object by copying
 * its keys.
 */
package com.solvera.anode.utility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSONObject that is Serializable; all JSON behaviour comes from JSONObject unchanged. JSONObject
 * itself is not Serializable, so the entries travel as JSON text (writeObject/readObject).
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
     * Collects every key of the source and passes them to the name-selecting constructor. The
     * result is a copy of all top-level entries, e.g. {"a":1,"b":2} gives a SerializableJSONObject
     * holding both.
     */
    public static JSONObject fromJSONObject(JSONObject jsonObject) throws JSONException {
        List<String> keys = new ArrayList<String>();
        Iterator<String> i = jsonObject.keys();
        while(i.hasNext()) keys.add(i.next());
        return new SerializableJSONObject(jsonObject, keys.toArray(new String[keys.size()]));
    }

    /**
     * Writes no default fields, only the JSON text, so the stream holds a single String.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(toString());
    }

    /**
     * The first non-serializable superclass, JSONObject, gets its no-arg constructor run before
     * this method, so its map exists and put can refill it.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            JSONObject jsonObject = new JSONObject((String) in.readObject());
            Iterator<String> i = jsonObject.keys();
            while(i.hasNext()) {
                String key = i.next();
                put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            // Malformed JSON text is rethrown as IOException, the type the serialization contract
            // allows.
            throw new IOException(e);
        }
    }

}
