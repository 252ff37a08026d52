// Stand-in for httpclientandroidlib's HttpEntity (the library is not served here).
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a response.
 */
public interface HttpEntity {
    InputStream getContent() throws IOException;
}
