// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server.
package com.solvera.anode;

import android.util.Log;

/**
 * Result of a find by id. Called on the main looper, one callback at a time; done never gets null
 * (a missing object goes to fail).
 */
public abstract class ObjectResultCallback {

    public abstract void done(AnodeObject object);

    /**
     * Callers that do not override this see nothing happen; the error is only logged.
     */
    public void fail(AnodeException e) {
        Log.w("Anode", e.getHttpStatusCode() + ": " + e.getMessage());
    }
}
