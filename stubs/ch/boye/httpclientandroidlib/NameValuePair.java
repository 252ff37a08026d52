// Stand-in for httpclientandroidlib's NameValuePair (the library is not served here).
package ch.boye.httpclientandroidlib;

/**
 * A name and value, as used for query parameters and backend call options.
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
