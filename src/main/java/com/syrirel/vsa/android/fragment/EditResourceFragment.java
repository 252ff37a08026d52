/*
 * A form for entering a new resource, or relocating an existing one, of type demo or material,
 * whose values are sent through an AnodeObject "track" call. Four layouts are chosen by resource
 * type and by whether the resource already has an object id. Required fields are gathered into a
 * list that is checked before saving, and optional fields become parameters only when their views
 * exist in the layout. A Google API client, connected in onStart and disconnected in onStop,
 * streams location fixes into lastLocation. The map shows the location chosen through "Use my
 * location" or setLocation once the asynchronously loaded map is ready, and the hosting activity
 * runs the search and selection screens and is told when the save completes.
 */
package com.syrirel.vsa.android.fragment;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.CompletionCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.ResourceTrackerActivity;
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
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for the Google API connection, the fused location updates and the
 * asynchronous map.
 */
public class EditResourceFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback {

    /**
     * The hosting activity, set by the factories and set again from getActivity in onCreate.
     */
    private ResourceTrackerActivity context;
    /**
     * Fields that must be non-empty to save, filled in onCreateView; phone and email are never
     * added, so they stay optional.
     */
    private List<TextView> inputs;

    /**
     * Carries resource_type and possibly name and serial_number; a non-null object id selects the
     * relocate layouts.
     */
    public AnodeObject resource;
    public TextView resourceInformationHeader;
    public TextView resourceNameLabel;
    public TextView resourceNameEdit;
    public TextView serialNumberEdit;
    public EditText contactCompanyEdit;
    public View contactNameLayout;
    public EditText contactNameEdit;
    public ImageView contactNameDivider;
    public View contactTypeLayout;
    public EditText contactTypeLabel;
    public ImageView contactTypeDivider;
    public View contactPhoneLayout;
    public EditText contactPhoneEdit;
    public ImageView contactPhoneDivider;
    public View contactEmailLayout;
    public EditText contactEmailEdit;
    public ImageView contactEmailDivider;
    public View demoReasonLayout;
    public EditText demoReasonLabel;
    public ImageView demoReasonDivider;
    public View resourceMapLayout;
    public MapView resourceMap;

    //
    // Google APIs
    //
    private GoogleApiClient locationClient;
    /**
     * Newest fix from the fused provider; it reaches the form only when the user taps "Use my
     * location".
     */
    private Location lastLocation = null;
    private LocationRequest locationRequest;
    /**
     * Location shown on the map and sent on save; while null the map stays hidden and no
     * coordinates are sent.
     */
    private Location location = null;
    /**
     * Null until onMapReady, and until then updateMapView only hides the map views.
     */
    private GoogleMap map;
    /**
     * Reset to false each time the view is created.
     */
    private boolean hasInitializedMap;

    /**
     * The serial number is split on "-", and only a multi-part value gives a name: "ABC-123" gives
     * name "ABC", while "ABC" gives no name. serial_number is stored in both cases, and a null
     * serial leaves both keys unset.
     */
    public static EditResourceFragment newInstance(String serialNumber, String resourceType, ResourceTrackerActivity context) {
        AnodeObject object = new AnodeObject("resource");
        object.setObject("resource_type", resourceType);
        if (serialNumber != null) {
            String[] serialNumberParts = serialNumber.split("-");
            if (serialNumberParts.length > 1) {
                object.setObject("name", serialNumberParts[0]);
            }
            object.setObject("serial_number", serialNumber);
        }
        EditResourceFragment instance = new EditResourceFragment();
        // The lifecycle methods dereference context and resource without checks, so the resource
        // is also kept in the arguments and both are set again in onCreate.
        instance.context = context;
        instance.resource = object;
        Bundle arguments = new Bundle();
        arguments.putSerializable("resource", object);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Wraps an existing resource; whether it has an object id decides between the edit and
     * relocate layouts.
     */
    public static EditResourceFragment newInstance(AnodeObject resource, ResourceTrackerActivity context) {
        EditResourceFragment instance = new EditResourceFragment();
        instance.context = context;
        instance.resource = resource;
        Bundle arguments = new Bundle();
        arguments.putSerializable("resource", resource);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a ResourceTrackerActivity. The resource is read back
        // from the arguments so it survives recreation of the fragment.
        context = (ResourceTrackerActivity) getActivity();
        resource = (AnodeObject) getArguments().getSerializable("resource");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        // Create an instance of GoogleAPIClient.
        locationClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        View fragmentView = null;
        // The getString result is dereferenced here, so the resource must carry a resource_type;
        // "demo" picks the demo layouts and any other value picks the material ones.
        if (resource.getString("resource_type").contentEquals("demo")) {
            if (resource.getObjectId() != null) {
                fragmentView = layoutInflater.inflate(R.layout.relocate_demo, container, false);
            } else {
                fragmentView = layoutInflater.inflate(R.layout.edit_demo, container, false);
            }
        } else {
            if (resource.getObjectId() != null) {
                fragmentView = layoutInflater.inflate(R.layout.relocate_material, container, false);
            } else {
                fragmentView = layoutInflater.inflate(R.layout.edit_material, container, false);
            }
        }

        // Needed for onCreateOptionsMenu to be called and add the save item.
        setHasOptionsMenu(true);

        inputs = new ArrayList<TextView>();

        // Set the header label
        resourceInformationHeader = (TextView) fragmentView.findViewById(R.id.resource_information_header);

        // The name label
        resourceNameLabel = (TextView) fragmentView.findViewById(R.id.resource_name_label);

        // Resource name
        resourceNameEdit = (TextView) fragmentView.findViewById(R.id.resource_name_edit);
        // Name, serial number and company are added without null checks, so every layout must
        // contain these views for formIsValid to read them.
        inputs.add(resourceNameEdit);

        // Resource serial number
        serialNumberEdit = (TextView) fragmentView.findViewById(R.id.edit_serial_number);
        inputs.add(serialNumberEdit);

        // Company name
        contactCompanyEdit = (EditText) fragmentView.findViewById(R.id.edit_company_name);
        inputs.add(contactCompanyEdit);

        // Location search
        fragmentView.findViewById(R.id.location_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLocationSearch();
            }
        });

        // Contact name
        contactNameEdit = (EditText) fragmentView.findViewById(R.id.edit_contact_name);
        // Contact name exists only in some layouts; onSaveResource checks the same field for null,
        // so the parameter is omitted when the view is absent.
        if (contactNameEdit != null)
            inputs.add(contactNameEdit);

        // Contact type
        contactTypeLabel = (EditText) fragmentView.findViewById(R.id.edit_contact_type);
        // The contact type field is filled through the activity's selection screen, opened by
        // tapping the contact_type row.
        if (contactTypeLabel != null) {
            inputs.add(contactTypeLabel);

            fragmentView.findViewById(R.id.contact_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectContactType();
                }
            });
        }

        // Demo reason
        demoReasonLabel = (EditText) fragmentView.findViewById(R.id.edit_demo_reason);
        // Same pattern as contact type: the demo reason is required only when the layout has it,
        // and is chosen through the activity.
        if (demoReasonLabel != null) {
            inputs.add(demoReasonLabel);

            fragmentView.findViewById(R.id.demo_reason).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectDemoReason();
                }
            });
        }

        // Contact phone number
        contactPhoneEdit = (EditText) fragmentView.findViewById(R.id.edit_contact_phone);

        // Contact email address
        contactEmailEdit = (EditText) fragmentView.findViewById(R.id.edit_contact_email);

        // Map View
        resourceMapLayout = fragmentView.findViewById(R.id.resource_map_layout);
        resourceMap = (MapView) fragmentView.findViewById(R.id.resource_map);
        // A MapView must receive the host's lifecycle events; onCreate is forwarded here and the
        // rest in onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy.
        resourceMap.onCreate(savedInstanceState);
        // The map arrives later in onMapReady, so map may still be null when onResume first calls
        // updateMapView.
        resourceMap.getMapAsync(this);
        hasInitializedMap = false;

        // "Use my location" button
        fragmentView.findViewById(R.id.use_my_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUseMyLocation();
            }
        });

        return fragmentView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Nothing is redrawn here; a location set earlier appears on the next onResume,
        // setLocation or "Use my location".
        map = googleMap;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.edit_resource, menu);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connect to Google API
        locationClient.connect();

        // Set the fragment title appropriately
        if (resource.getString("resource_type").contentEquals("demo")) {
            context.setTitle(R.string.track_demo_menu_item_label);
        } else {
            context.setTitle(R.string.track_material_menu_item_label);
        }

        // Populate any existing values
        String name = resource.getString("name");
        // Only non-empty stored values are copied into the fields, so a blank name or serial
        // leaves whatever the view already shows.
        if (name != null && name.length() > 0)
            resourceNameEdit.setText(name);

        String serialNumber = resource.getString("serial_number");
        if (serialNumber != null && serialNumber.length() > 0)
            serialNumberEdit.setText(serialNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // True only for the save item; other items defer to the superclass.
        boolean shouldbeHandled = false;

        switch (menuItem.getItemId()) {
            case R.id.save_resource:
                onSaveResource();
                shouldbeHandled = true;
                break;

            default:
                shouldbeHandled = super.onOptionsItemSelected(menuItem);
                break;
        }

        return shouldbeHandled;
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
        updateMapView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        resourceMap.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        resourceMap.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // The map is destroyed before the superclass call, mirroring its creation after super in
        // the earlier callbacks.
        resourceMap.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Disconnect from Google API
        locationClient.disconnect();
        super.onStop();
    }

    //
    // User interface actions
    //

    public void onLocationSearch() {
        context.showLocationSearch();
    }

    public void onSelectContactType() {
        context.showContactTypeSelection();
    }

    public void onSelectDemoReason() {
        context.showDemoReasonSelection();
    }

    public void onUseMyLocation() {
        // We use the last updated location, rather than the location requested by the
        // edit resource fragment
        location = lastLocation;
        updateMapView();
    }

    public void onSaveResource() {

        // Only the views in inputs are checked, so empty phone and email never block saving.
        if (!formIsValid()) {
            //
            // Show an alert when required fields are not available
            //
            Alerts.showError(getActivity(), "Please supply a value for all fields");
            return;
        }

        //
        // Valid Resource, populate parameters
        //
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        // The type comes from the resource object, since no view edits it.
        parameters.add(new BasicNameValuePair("resource_type", resource.getString("resource_type")));
        parameters.add(new BasicNameValuePair("name", resourceNameEdit.getText().toString()));
        parameters.add(new BasicNameValuePair("serial_number", serialNumberEdit.getText().toString()));
        parameters.add(new BasicNameValuePair("location_name", contactCompanyEdit.getText().toString()));

        if (contactNameEdit != null)
            parameters.add(new BasicNameValuePair("contact_name", contactNameEdit.getText().toString()));

        if (contactTypeLabel != null)
            parameters.add(new BasicNameValuePair("contact_type", contactTypeLabel.getText().toString()));

        if (demoReasonLabel != null)
            parameters.add(new BasicNameValuePair("demo_reason", demoReasonLabel.getText().toString()));

        // Unlike the fields above, phone and email are also skipped when empty, not only when
        // absent.
        if (contactPhoneEdit != null && contactPhoneEdit.getText().length() > 0)
            parameters.add(new BasicNameValuePair("contact_phone_number", contactPhoneEdit.getText().toString()));

        if (contactEmailEdit != null && contactEmailEdit.getText().length() > 0)
            parameters.add(new BasicNameValuePair("contact_email_address", contactEmailEdit.getText().toString()));

        if (getLocation() != null) {
            // %f in Locale.US gives six decimals with a point in every locale, so 47.6062 is sent
            // as "47.606200".
            parameters.add(new BasicNameValuePair("latitude", String.format(Locale.US, "%f", getLocation().getLatitude())));
            parameters.add(new BasicNameValuePair("longitude", String.format(Locale.US, "%f", getLocation().getLongitude())));
        }

        // Save the new Resource
        AnodeObject resourceObject = new AnodeObject("resource");
        resourceObject.callMethod("track", parameters, new CompletionCallback() {
            @Override
            public void done(Object object) {
                // The result object is not inspected; once done is called the activity is told on
                // the UI thread through runOnUiThread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.onResourceSaved();
                    }
                });
            }
        });
    }

    //
    // Getters/Setters
    //

    public Location getLocation() {
        return location;
    }

    /**
     * Redraws at once only while resumed; otherwise onResume calls updateMapView and shows the new
     * value.
     */
    public void setLocation(Location newLocation) {
        location = newLocation;
        if (isResumed()) {
            updateMapView();
        }
    }

    //
    // Google APIs
    //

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
        // High accuracy with a 1000 ms interval, and each fix is delivered to onLocationChanged on
        // this fragment.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);

        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix overwrites lastLocation, but location, which is what gets shown and saved, is
        // left unchanged.
        this.lastLocation = location;

        // The inner block runs only for non-demo resources, and hasInitializedMap keeps it to at
        // most once per created view.
        if (!resource.getString("resource_type").contentEquals("demo")) {
            // If we don't have an initial location to track, use the map to display the initial location
            if (this.lastLocation == null && !hasInitializedMap) {
                updateMapView();
                hasInitializedMap = true;
            }
        }
    }


    /**
     * Shows a single marker at location with the camera at zoom 15 and gestures disabled; with no
     * location or no map it hides both map views instead.
     */
    private void updateMapView() {
        if (location != null && map != null) {
            MapsInitializer.initialize(getActivity());

            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Clearing first removes the previous marker, so repeated calls never stack markers.
            map.clear();
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);

            MarkerOptions resourceMarker = new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker));
            map.addMarker(resourceMarker);

            CameraUpdate cameraZoom = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            map.moveCamera(cameraZoom);

            resourceMap.setVisibility(View.VISIBLE);
            resourceMapLayout.setVisibility(View.VISIBLE);
        } else {
            resourceMap.setVisibility(View.GONE);
            resourceMapLayout.setVisibility(View.GONE);
        }
    }

    //
    // Form Validation
    //

    private boolean formIsValid() {
        // A field counts as filled when its text length is non-zero, so a single space passes; the
        // first empty field ends the check with false.
        for (TextView view : inputs) {
            if (view.getText().length() == 0)
                return false;
        }

        return true;
    }

}
