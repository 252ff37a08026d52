/*
 * Shows one tracked resource: its name and serial number, details of its last recorded location,
 * and a map marker at that location. The resource comes through the fragment arguments.
 * onCreateView fills rows from the resource's last_location object, hides each row whose value is
 * null or empty, and parses its latitude and longitude into the location field. The fragment's
 * lifecycle calls are forwarded to the map. updateMapView draws the marker only once both the
 * parsed location and the map from onMapReady are present, and it is called from both onMapReady
 * and onResume since either may come last. The options menu deletes the resource after a
 * confirmation or hands it to the host activity for relocation.
 */
package com.syrirel.vsa.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.CompletionCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.ResourceTrackerActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ResourceDetailFragment extends Fragment implements OnMapReadyCallback {
	
	/**
	 * Set in newInstance, then read again from the arguments in onCreate, and that second value is
	 * the one onCreateView uses.
	 */
	public AnodeObject resource;
	public ResourceTrackerActivity context;
	
	/**
	 * Parsed coordinates of the last location. It is null when there is no last location or a
	 * coordinate is missing or not a number, and then updateMapView hides the map.
	 */
	private Location location = null;
    private View resourceMapLayout;
    private MapView resourceMap;
    /**
     * Set asynchronously by onMapReady and null until then; while it is null, updateMapView hides
     * the map.
     */
    private GoogleMap map;
	
	/**
	 * The resource is also kept in the arguments, and the context taken from the activity in
	 * onCreate, so a fragment the system recreates has both again.
	 */
	public static ResourceDetailFragment newInstance(AnodeObject resource, ResourceTrackerActivity context) {
		ResourceDetailFragment fragment = new ResourceDetailFragment();
		fragment.context = context;
		fragment.resource = resource;
		Bundle arguments = new Bundle();
		arguments.putSerializable("resource", resource);
		fragment.setArguments(arguments);
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (ResourceTrackerActivity) getActivity();
		// Requires the arguments set by newInstance; a fragment made any other way has no
		// arguments here.
		resource = (AnodeObject) getArguments().getSerializable("resource");
	}

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The map may become ready before or after the coordinates are parsed and before or after
        // onResume runs. Both callers therefore try to draw, and updateMapView waits until both
        // values exist.
        updateMapView();
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.resource_detail, container, false);
		setHasOptionsMenu(true);
		((TextView) view.findViewById(R.id.resource_name)).setText(resource.getString("name"));
		((TextView) view.findViewById(R.id.resource_detail_serial_number_text)).setText(resource.getString("serial_number"));

        resourceMap = (MapView) view.findViewById(R.id.resource_map);
        resourceMapLayout = view.findViewById(R.id.resource_map_layout);

        resourceMap = (MapView) view.findViewById(R.id.resource_map);
        // MapView needs onCreate with the fragment's saved state before getMapAsync. Its other
        // lifecycle calls are forwarded by onPause, onResume, onSaveInstanceState, onLowMemory and
        // onDestroy.
        resourceMap.onCreate(savedInstanceState);
        resourceMap.getMapAsync(this);


		// This local shadows the location field; the field is written through this.location
		// further down.
		AnodeObject location = (AnodeObject) resource.getObject("last_location");
		if (location != null) {
			// Each detail row follows the same rule: it is shown with its text when the value is
			// non-null and non-empty, and hidden otherwise. For example, an empty
			// contact_email_address hides the email row.
			String companyName = location.getString("location_name");
			View companyRow = view.findViewById(R.id.resource_detail_company_row);
			if ((companyName != null) && (companyName.length() > 0)) {
				companyRow.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.resource_detail_company_text)).setText(companyName);
			} else {
				companyRow.setVisibility(View.GONE);
			}
			String contactName = location.getString("contact_name");
			View contactNameRow = view.findViewById(R.id.resource_detail_contact_name_row);
			if ((contactName != null) && (contactName.length() > 0)) {
				contactNameRow.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.resource_detail_contact_name_text)).setText(contactName);
			} else {
				contactNameRow.setVisibility(View.GONE);
			}
			String contactType = location.getString("contact_type");
			View contactTypeRow = view.findViewById(R.id.resource_detail_contact_type_row);
			if ((contactType != null) && (contactType.length() > 0)) {
				contactTypeRow.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.resource_detail_contact_type_text)).setText(contactType);
			} else {
				contactTypeRow.setVisibility(View.GONE);
			}
			String demoReason = location.getString("demo_reason");
			View demoReasonRow = view.findViewById(R.id.resource_detail_demo_reason_row);
			if ((demoReason != null) && (demoReason.length() > 0)) {
				demoReasonRow.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.resource_detail_demo_reason_text)).setText(demoReason);
			} else {
				demoReasonRow.setVisibility(View.GONE);
			}
			String phone = location.getString("contact_phone_number");
			View phoneRow = view.findViewById(R.id.resource_detail_phone_row);
			if ((phone != null) && (phone.length() > 0)) {
				phoneRow.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.resource_detail_phone_text)).setText(phone);
			} else {
				phoneRow.setVisibility(View.GONE);
			}
			String email = location.getString("contact_email_address");
			View emailRow = view.findViewById(R.id.resource_detail_email_row);
			if ((email != null) && (email.length() > 0)) {
				emailRow.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.resource_detail_email_text)).setText(email);
			} else {
				emailRow.setVisibility(View.GONE);
			}
			String latitude = null;
			String longitude = null;
			try {
				latitude = location.getString("latitude");
				longitude = location.getString("longitude");
				// Both coordinates must be present. this.location is created before parsing, and a
				// non-numeric value drops it again, so no marker is placed at 0.0.
				if ((latitude != null) && (longitude != null)) {
					this.location = new Location("ResourceLocation");
					Double doubleLatitude = Double.parseDouble(latitude);
					this.location.setLatitude(doubleLatitude);
					Double doubleLongitude = Double.parseDouble(longitude);
					this.location.setLongitude(doubleLongitude);
				}
			} catch (NumberFormatException nfe) {
				// Only a non-numeric coordinate is caught; the details still show, just without a
				// map.
				nfe.printStackTrace();
				this.location = null;
			}
		} else {
			// Without a last location the whole details block is hidden, and the location field
			// stays null, so the map is hidden too.
			view.findViewById(R.id.resource_details).setVisibility(View.GONE);
		}
		return view;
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
        // The map is destroyed before the fragment's own teardown runs.
        resourceMap.onDestroy();
        super.onDestroy();
    }

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.resource_detail, menu);
		// The title depends on resource_type: "demo" sets the demo title and any other value sets
		// the material title. resource_type must be present, since its string is used directly.
		if (resource.getString("resource_type").contentEquals("demo")) {
			context.setTitle(R.string.demo);
		} else {
			context.setTitle(R.string.material);
		}
	}
	
	/**
	 * Handles the two resource menu items and passes any other item to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.delete_resource:
			onDeleteResource();
			return true;
		case R.id.relocate_resource:
			onRelocateResource();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void onDeleteResource() {
		AlertDialog.Builder confirmDeleteDialog = new AlertDialog.Builder(getActivity());
		confirmDeleteDialog.setTitle(R.string.confirm_delete_resource_title);
		confirmDeleteDialog.setMessage(R.string.confirm_delete_resource_message);
		confirmDeleteDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Deletion happens only on the positive button. onResourceDeleted is posted
				// through runOnUiThread, so it runs on the UI thread whichever thread the
				// completion callback comes on.
				resource.destroy(new CompletionCallback() {
					public void done(Object object) {
						context.runOnUiThread(new Runnable() {
							public void run() {
								context.onResourceDeleted();
							}
						});
					}
				});
			}
		});
		// Cancel does nothing beyond closing the dialog.
		confirmDeleteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		confirmDeleteDialog.show();
	}
	
	public void onRelocateResource() {
		// Relocation is left to the host activity, which receives the resource to edit.
		context.showEditResource(resource);
	}
	
	private void updateMapView() {
        if ((location != null) && (map != null)) {

            // Initializes the Maps API before the camera and bitmap factories below are used.
            MapsInitializer.initialize(getActivity());

            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            // Clears earlier markers, so repeated calls from onMapReady and from each onResume
            // leave a single marker.
            map.clear();

            // Shows the device's own location layer but hides its button and disables all
            // gestures, so the map stays a fixed preview. This call needs location permission
            // granted to the app.
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);

            map.addMarker(new MarkerOptions()
                    .position(latlng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));

            // Zoom level 15 centres the camera on the marker at street-level detail.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, 15);
            map.moveCamera(update);

			resourceMap.setVisibility(View.VISIBLE);
			resourceMapLayout.setVisibility(View.VISIBLE);
        } else {
            resourceMap.setVisibility(View.GONE);
            resourceMapLayout.setVisibility(View.GONE);
        }
    }

}
