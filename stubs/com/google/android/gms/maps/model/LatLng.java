// Stand-in for Google Play services' maps.model.LatLng (Play services cannot run here).
package com.google.android.gms.maps.model;

/**
 * A point given by latitude and longitude in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
