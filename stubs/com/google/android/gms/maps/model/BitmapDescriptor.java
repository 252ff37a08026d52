// Stand-in for Google Play services' maps.model.BitmapDescriptor (Play services cannot run here).
package com.google.android.gms.maps.model;

/**
 * A marker icon, given by its drawable resource.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
