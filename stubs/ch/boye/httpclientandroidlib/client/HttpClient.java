// Stand-in for httpclientandroidlib's client.HttpClient (the library is not served here).
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;

import java.io.IOException;

/**
 * Sends a request and returns its response.
 */
public interface HttpClient {
    HttpResponse execute(HttpUriRequest request) throws IOException;
}
