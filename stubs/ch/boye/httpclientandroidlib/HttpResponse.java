// Stand-in for httpclientandroidlib's HttpResponse (the library is not served here).
package ch.boye.httpclientandroidlib;

/**
 * The answer to a request: its status line and its body.
 */
public interface HttpResponse {
    StatusLine getStatusLine();

    HttpEntity getEntity();
}
