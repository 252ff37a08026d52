// Stand-in for Google Play services' location.LocationRequest (Play services cannot run here).
package com.google.android.gms.location;

/**
 * How fixes are wanted: their accuracy and how often.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // A new request asks for balanced-power fixes (priority 102) once an hour.
    int priority = 102;
    long interval = 60 * 60 * 1000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }
}
