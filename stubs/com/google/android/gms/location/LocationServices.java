// Stand-in for Google Play services' location.LocationServices (Play services cannot run here).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * The location API and its entry point.
 */
public final class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
