// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server.
package com.solvera.anode;

import android.util.Log;

/**
 * Result of a save, a delete or a named method: done gets the saved or deleted object, or the
 * method's JsonResponse. Called on the main looper, one callback at a time; errors go to fail.
 */
public abstract class CompletionCallback {

    public abstract void done(Object result);

    /**
     * Callers that do not override this see nothing happen; the error is only logged.
     */
    public void fail(AnodeException e) {
        Log.w("Anode", e.getHttpStatusCode() + ": " + e.getMessage());
    }
}
