// Stand-in for httpclientandroidlib's impl.client.DefaultHttpClient (the library is not served
// here): requests go through java.net.HttpURLConnection.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Sends each request over HttpURLConnection and reads the whole body into the response, so the
 * connection is closed before the caller reads the entity.
 */
public class DefaultHttpClient implements HttpClient {

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            final int statusCode = connection.getResponseCode();

            // An error status has its body on the error stream, which may be absent.
            InputStream stream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            final byte[] body = stream == null ? new byte[0] : stream.readAllBytes();
            if (stream != null) {
                stream.close();
            }

            final StatusLine statusLine = () -> statusCode;
            final HttpEntity entity = () -> new ByteArrayInputStream(body);
            return new HttpResponse() {
                @Override
                public StatusLine getStatusLine() {
                    return statusLine;
                }

                @Override
                public HttpEntity getEntity() {
                    return entity;
                }
            };
        } finally {
            connection.disconnect();
        }
    }
}
