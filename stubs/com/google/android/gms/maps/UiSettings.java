// Stand-in for Google Play services' maps.UiSettings (Play services cannot run here).
package com.google.android.gms.maps;

/**
 * The map's controls and gestures. The plain stand-in map has neither, so the settings change
 * nothing.
 */
public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
