// Stand-in for Google Play services' common.ConnectionResult (Play services cannot run here).
package com.google.android.gms.common;

/**
 * Why a client failed to connect. The stand-in client always connects, so none is ever made.
 */
public final class ConnectionResult {
    private ConnectionResult() {
    }
}
