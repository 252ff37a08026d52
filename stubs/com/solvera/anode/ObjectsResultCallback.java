// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server.
package com.solvera.anode;

import android.util.Log;

import java.util.List;

/**
 * Result of a query. Called on the main looper, one callback at a time; done never gets null,
 * errors go to fail.
 */
public abstract class ObjectsResultCallback {

    public abstract void done(List<AnodeObject> objects);

    /**
     * Callers that do not override this see nothing happen; the error is only logged.
     */
    public void fail(AnodeException e) {
        Log.w("Anode", e.getHttpStatusCode() + ": " + e.getMessage());
    }
}
