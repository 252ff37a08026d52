// Stand-in for Google Play services' maps.model.Marker (Play services cannot run here).
package com.google.android.gms.maps.model;

/**
 * A marker on a map. The stand-in shows it as a label; the app keeps no handle on it.
 */
public final class Marker {
    public Marker() {
    }
}
