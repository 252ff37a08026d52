// Stand-in for Google Play services' maps.CameraUpdate (Play services cannot run here).
package com.google.android.gms.maps;

/**
 * A move of the map's camera. The plain stand-in map has no viewport, so a move changes nothing.
 */
public final class CameraUpdate {
    CameraUpdate() {
    }
}
