// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server.
package com.solvera.anode;

import android.util.Log;

/**
 * Result of a login: done gets the user now logged in. Called on the main looper; errors go to
 * fail.
 */
public abstract class LoginCallback {

    public abstract void done(AnodeUser user);

    /**
     * Callers that do not override this see nothing happen; the error is only logged.
     */
    public void fail(AnodeException e) {
        Log.w("Anode", e.getHttpStatusCode() + ": " + e.getMessage());
    }
}
