// Stand-in for Google Play services' maps.OnMapReadyCallback (Play services cannot run here).
package com.google.android.gms.maps;

/**
 * Told when a map view's map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
