// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server.
package com.solvera.anode;

import org.json.JSONObject;

/**
 * The JSON body answered by a named server method (callMethod).
 */
public class JsonResponse {

    private final JSONObject body;

    JsonResponse(JSONObject body) {
        this.body = body;
    }

    public JSONObject getJSONObject() {
        return body;
    }
}
