// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server.
package com.solvera.anode;

/**
 * A failed backend call: the server's message plus its status. Only handed to fail callbacks.
 */
public class AnodeException extends Exception {

    private final HttpStatusCode httpStatusCode;

    AnodeException(HttpStatusCode httpStatusCode, String message) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public HttpStatusCode getHttpStatusCode() {
        return httpStatusCode;
    }
}
