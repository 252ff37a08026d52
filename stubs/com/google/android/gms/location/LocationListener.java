// Stand-in for Google Play services' location.LocationListener (Play services cannot run here).
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives location fixes.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
