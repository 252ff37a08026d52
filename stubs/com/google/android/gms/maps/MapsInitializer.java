// Stand-in for Google Play services' maps.MapsInitializer (Play services cannot run here).
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Prepares the maps API. The stand-in map needs no preparing.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
