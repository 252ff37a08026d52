/*
 * A callback interface with one no-argument method, onAcceptTerms.
 */
package com.syrirel.vsa.android;

public interface AcceptTermsDelegate {

    void onAcceptTerms();

}
