// Stand-in for httpclientandroidlib's StatusLine (the library is not served here).
package ch.boye.httpclientandroidlib;

/**
 * The status of a response.
 */
public interface StatusLine {
    int getStatusCode();
}
