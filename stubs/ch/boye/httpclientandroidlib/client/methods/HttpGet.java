// Stand-in for httpclientandroidlib's client.methods.HttpGet (the library is not served here).
package ch.boye.httpclientandroidlib.client.methods;

import java.net.URI;

/**
 * A GET request.
 */
public class HttpGet implements HttpUriRequest {
    private final URI uri;

    public HttpGet(URI uri) {
        this.uri = uri;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public URI getURI() {
        return uri;
    }
}
