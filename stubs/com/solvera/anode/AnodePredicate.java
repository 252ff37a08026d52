// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server.
package com.solvera.anode;

import org.json.JSONObject;

/**
 * A condition on one field of the queried objects.
 */
public class AnodePredicate {

    /** EQUAL: the field equals the value. */
    public enum Operator { EQUAL }

    private final String key;
    private final Operator operator;
    private final Object value;

    public AnodePredicate(String key, Operator operator, Object value) {
        this.key = key;
        this.operator = operator;
        this.value = value;
    }

    /**
     * Numbers compare by value (5 equals 5.0), anything else by its text (so true equals "true").
     */
    boolean matches(JSONObject record) {
        Object field = record.opt(key);
        if (field == null || field == JSONObject.NULL) {
            return value == null;
        }
        if (value == null) {
            return false;
        }
        if (field instanceof Number && value instanceof Number) {
            return ((Number) field).doubleValue() == ((Number) value).doubleValue();
        }
        return field.toString().equals(value.toString());
    }
}
