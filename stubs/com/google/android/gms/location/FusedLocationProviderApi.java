// Stand-in for Google Play services' location.FusedLocationProviderApi (Play services cannot run
// here): fixes come from the platform LocationManager instead of the fused provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Location updates for a connected client, taken from the device's own location providers: GPS
 * and network for high accuracy, network otherwise.
 */
public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * Hands the newest last known fix to the listener at once, then each new fix on the main
     * looper, until the client disconnects.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = new ArrayList<>();
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.retainAll(manager.getAllProviders());

        Location lastLocation = null;
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }

        final android.location.LocationListener relay = listener::onLocationChanged;
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, request.interval, 0, relay, Looper.getMainLooper());
        }
        client.addDisconnectTask(() -> manager.removeUpdates(relay));

        // Given at once rather than posted, so a caller that acts on a fix right after asking
        // (a search on connect) already has one.
        if (lastLocation != null) {
            listener.onLocationChanged(lastLocation);
        }
    }
}
