// Stand-in for Google Play services' common.api.Api (Play services cannot run here).
package com.google.android.gms.common.api;

/**
 * Names an API a client is built for. Every stand-in API is always available, so only its
 * identity matters.
 */
public final class Api {
    public Api() {
    }
}
