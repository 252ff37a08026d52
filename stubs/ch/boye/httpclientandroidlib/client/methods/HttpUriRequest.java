// Stand-in for httpclientandroidlib's client.methods.HttpUriRequest (the library is not served here).
package ch.boye.httpclientandroidlib.client.methods;

import java.net.URI;

/**
 * A request for a URI with an HTTP method.
 */
public interface HttpUriRequest {
    String getMethod();

    URI getURI();
}
