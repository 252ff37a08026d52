/*
 * Shows a map of nearby resource objects around the device. onCreateView builds a location client
 * and a MapView, whose map arrives later in onMapReady, and the lifecycle methods forward to the
 * MapView as it requires. Once connected, the client delivers high-accuracy fixes; the first fix
 * that comes with the map ready centers the camera and queries the backend for nearby resources.
 * The query callback stores the list and posts MSG_UPDATE_RESOURCES to the handler, which redraws
 * markers and fits the camera on the handler's thread. hasInitializedMap limits this to one query
 * per view creation; later fixes only update lastLocation.
 */
package com.syrirel.vsa.android.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.util.Alerts;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyResourcesFragment
        extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback  {

    /**
     * Message code the query callback posts; the handler ignores any other code.
     */
    public static final int MSG_UPDATE_RESOURCES = 1;

    private GoogleMap map = null;
    private MapView resourceMap = null;
    private GoogleApiClient locationClient = null;
    private LocationRequest locationRequest = null;

    private Location lastLocation = null;
    /**
     * Reset in onCreateView, so a recreated view runs its own query.
     */
    private boolean hasInitializedMap = false;

    /**
     * Starts empty and is replaced by the query callback; updateMapView reads it when the handler
     * runs.
     */
    private List<AnodeObject> resourceObjectList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nearby_resources, container, false);

    // Gather location from Google Play Location Services.
        locationClient =
                new GoogleApiClient.Builder(this.getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    // Read map view from layout.
        resourceMap = (MapView)view.findViewById(R.id.nearby_demos_map);
        // MapView must receive onCreate with the saved state before use; the overrides below
        // forward its other lifecycle calls.
        resourceMap.onCreate(savedInstanceState);
        // The map comes back through onMapReady; until then map is null and onLocationChanged
        // cannot use it.
        resourceMap.getMapAsync(this);

        hasInitializedMap = false;

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onConnected, and then location updates, follow only after this connection succeeds.
        locationClient.connect();
    }

    @Override
    public void onPause() {
    	super.onPause();
    	resourceMap.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resourceMap.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
         resourceMap.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        resourceMap.onLowMemory();
    }

    @Override
    public void onDestroy() {
    	// Forwarded before super, while the fragment is still intact.
    	resourceMap.onDestroy();

    	super.onDestroy();
    }

    @Override
    public void onStop() {
        locationClient.disconnect();

        super.onStop();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored even when the map is not ready, so updateMapView later centers on the newest fix.
        lastLocation = location;

        // A fix that arrives before onMapReady also shows this alert and starts no query; the next
        // fix, about a second later, tries again.
        if (lastLocation == null || map == null) {
            Alerts.showError(getActivity(), "Please enabled location services");

            return;
        }

        if (hasInitializedMap) {
            return;
        }

        // Initializes the maps library so CameraUpdateFactory can be used below.
        MapsInitializer.initialize(this.getActivity());

    // Track current location and initialize map to current location.
        LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        CameraUpdate mapUpdate = CameraUpdateFactory.newLatLng(currentLatLng);

        // Moves without changing the zoom; updateMapView later sets zoom 15 and fits the markers.
        map.moveCamera(mapUpdate);

    // Search and display nearby resources.
        AnodeQuery query = new AnodeQuery("resource");

        List<NameValuePair> parameterList = new ArrayList<>();

        // Locale.US keeps the decimal point in every locale.
        parameterList.add(new BasicNameValuePair("latitude", String.format(Locale.US, "%f", lastLocation.getLatitude())));
        parameterList.add(new BasicNameValuePair("longitude", String.format(Locale.US, "%f", lastLocation.getLongitude())));
        // Radius and limit are sent to the server as fixed strings.
        parameterList.add(new BasicNameValuePair("radius", "20"));
        parameterList.add(new BasicNameValuePair("limit", "50"));

        // The callback does no drawing; it stores the list and posts a message so the map is
        // touched only on the handler's thread.
        query.findObjects("find_nearby_demos", parameterList, new ObjectsResultCallback() {
            @Override
            public void done(List<AnodeObject> objectList) {
                resourceObjectList = objectList;

                Message message = Message.obtain();
                message.what = MSG_UPDATE_RESOURCES;

                handler.sendMessage(message);
            }
        });

    // Initialize map flag to prevent subsequent updates.
        hasInitializedMap = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("VSA", "GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("VSA", "GoogleApiClient connection has failed");
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Fixes are requested about every 1000 ms; each one calls onLocationChanged.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);

        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
    }

    /**
     * ***************************************************************************************************************
     * Handler
     */

    private void updateMapView() {
        // Needs both a fix and a ready map; otherwise nothing is drawn.
        if (lastLocation == null || map == null) {
            return;
        }

        MapsInitializer.initialize(this.getActivity());

        // Removes markers from any earlier draw before adding the current list.
        map.clear();

        // Needs location permission granted at runtime; without it the maps library throws
        // SecurityException.
        map.setMyLocationEnabled(true);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (AnodeObject anodeObject : resourceObjectList) {
            try {
                // Objects with no last_location get no marker and do not widen the bounds.
                AnodeObject locationObject = (AnodeObject)anodeObject.getObject("last_location");

                if (locationObject == null) {
                    continue;
                }

                JSONObject contactObject = (JSONObject)anodeObject.getObject("contact");

                // Coordinates are stored as strings and parsed to doubles here.
                LatLng locationLatLng =
                        new LatLng(
                                Double.parseDouble(locationObject.getString("latitude")),
                                Double.parseDouble(locationObject.getString("longitude"))
                        );

                // Each drawn marker widens the bounds used for the camera fit below.
                builder.include(locationLatLng);

                map.addMarker(
                        new MarkerOptions()
                                .position(locationLatLng)
                                .title(anodeObject.getString("name"))
                                .snippet(contactObject.getString("name"))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        // Zoom 15 on the device when no resources were found; otherwise the animation below
        // replaces this view.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);

        map.moveCamera(cameraUpdate);

        // Adding the device position keeps both the user and every marker in view; if all objects
        // lacked a location the bounds hold only the device point.
        if (resourceObjectList.size() > 0) {
            builder.include(latLng);

            LatLngBounds bounds = builder.build();
            // Converts 60 dp to pixels; at a display density of 2.0 that is 120 px of padding on
            // each side.
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int)padding));
        }
    }

    /**
     * Built without a Looper argument, so it runs messages on the looper of the thread that
     * creates the fragment.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // A fragment the user has left by the time the answer comes has no map to draw on.
            if (message.what == MSG_UPDATE_RESOURCES && isAdded()) {
                updateMapView();
            }
        }
    };
}
