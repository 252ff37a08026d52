// Stand-in for httpclientandroidlib's client.utils.URLEncodedUtils (the library is not served here).
package ch.boye.httpclientandroidlib.client.utils;

import ch.boye.httpclientandroidlib.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Form-encoding of parameter lists for query strings.
 */
public class URLEncodedUtils {
    private URLEncodedUtils() {
    }

    /**
     * Joins the pairs as name=value with "&", each part form-encoded in the given charset (a space
     * becomes "+"). A null value leaves just the name.
     */
    public static String format(List<? extends NameValuePair> parameters, String charset) {
        StringBuilder builder = new StringBuilder();
        try {
            for (NameValuePair parameter : parameters) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(parameter.getName(), charset));
                if (parameter.getValue() != null) {
                    builder.append('=').append(URLEncoder.encode(parameter.getValue(), charset));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return builder.toString();
    }
}
