package com.syrirel.vsa.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.EditResourceFragment;
import com.syrirel.vsa.android.fragment.ResourceDetailFragment;
import com.syrirel.vsa.android.fragment.ResourceTrackerFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists tracked resources and hosts the detail and edit fragments. Results from barcode scans,
 * option selection and location search are fed into the edit form.
 */
public class ResourceTrackerActivity extends BaseNavigationActivity {

    private ResourceTrackerFragment resourceTrackerFragment;
    private EditResourceFragment editResourceFragment;

    private String resourceType;
    private String serialNumber;

    /**
     * Request codes for startActivityForResult. Any other code is treated as a scan result, so
     * these must not equal the scanner's request code.
     */
    public static final int SELECT_CONTACT_TYPE = 2;
    public static final int LOCATION_SEARCH = 3;
    public static final int SELECT_DEMO_REASON = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the fragment
        resourceTrackerFragment = new ResourceTrackerFragment();

        // Show the resource tracker fragment
        showResourceTracker();

        // Check the location permission
        checkLocationPermission();
    }

    public void onTrackResource(String finalResourceType) {
        // Invoke the barcode scan intent
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        // The type is remembered and serialNumber is set to "" before scanning. A non-null
        // serialNumber makes onResume open the new resource form once the scan returns.
        resourceType = finalResourceType;
        serialNumber = "";

        // initiateScan returns a dialog only when it has to prompt for a scanner app. Declining or
        // cancelling that prompt opens an empty new resource form instead, leaving no pending scan
        // for onResume.
        final AlertDialog dialog = scanIntegrator.initiateScan();
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // A null scan string opens the form with no prefilled serial number.
                    serialNumber = null;
                    showNewResourceForm(null, finalResourceType);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    serialNumber = null;
                    showNewResourceForm(null, finalResourceType);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Handle the selection, location search and barcode scan results
        if (requestCode == SELECT_CONTACT_TYPE){
            if (resultCode == RESULT_OK){
                // These handlers expect editResourceFragment to still hold the open edit form.
                String option = intent.getStringExtra("com.syrirel.vsa.android.selectedOption");
                editResourceFragment.contactTypeLabel.setText(option);
            }
        } else if (requestCode == SELECT_DEMO_REASON){
            if (resultCode == RESULT_OK){
                String option = intent.getStringExtra("com.syrirel.vsa.android.selectedOption");
                editResourceFragment.demoReasonLabel.setText(option);
            }
        } else if (requestCode == LOCATION_SEARCH){
            if (resultCode == RESULT_OK){
                try {
                    // Expects name and geometry.location.lat/lng. If geometry is missing, the
                    // company name is already set but no location is applied, and the error is
                    // only logged.
                    JSONObject place = new JSONObject(intent.getStringExtra("com.syrirel.vsa.android.selectedPlace"));
                    editResourceFragment.contactCompanyEdit.setText(place.getString("name"));
                    JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
                    Location newLocation = new Location("LocationSearch");
                    newLocation.setLatitude(location.getDouble("lat"));
                    newLocation.setLongitude(location.getDouble("lng"));
                    editResourceFragment.setLocation(newLocation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Returns null when the request code is not the scanner's, which leads to the toast
            // below.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // A type other than "demo" or "material", including null, falls back to "demo".
            if (resourceType == null || (!resourceType.contentEquals("demo") && !resourceType.contentEquals("material"))){
                resourceType = "demo";
            }

            // Check if we received a scan result or not
            if (scanResult != null) {
                // Extract the barcode
                String scanContent    = scanResult.getContents();

                // Keep the barcode as the serial number for the new resource form
                if (scanContent != null) {
                    // A cancelled scan has null contents and leaves serialNumber as "", so
                    // onResume still opens the form, just without a number.
                    serialNumber = scanContent;
                }
            } else {
                Toast noResultToast = Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT);
                noResultToast.show();
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Address the scan result if we have one
        Log.e(getClass().toString(), "On resume.");
        // onActivityResult runs before onResume, so a finished scan is handled here. Resetting to
        // null makes the form open only once per scan.
        if (serialNumber != null){
            showNewResourceForm(serialNumber, resourceType);
            serialNumber = null;
        } else if (editResourceFragment == null){
            showResourceTracker();
        }
    }

    public void onResourceSaved() {
        // Show a toast message and return to the resource tracker view
        Toast savedToast = Toast.makeText(getApplicationContext(), "Resourced Tracked", Toast.LENGTH_SHORT);
        savedToast.show();
        showResourceTracker();
    }

    public void onResourceDeleted() {
        // Show a toast message and return to the resource tracker view
        Toast deletedToast = Toast.makeText(getApplicationContext(), "Resourced Deleted", Toast.LENGTH_SHORT);
        deletedToast.show();
        showResourceTracker();
    }

    /**
     * Clearing editResourceFragment tells onResume that no form is open.
     */
    public void showResourceTracker() {
        // Track event
        trackEvent("View Resource Tracker");

        Log.e(this.getClass().toString(), "Showing resource tracker");

        // Deactivate the resource edit form
        editResourceFragment = null;

        // Show the resources fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, resourceTrackerFragment)
                .commit();

        invalidateOptionsMenu();
    }

    public void showResourceDetails(AnodeObject resource) {
        // Track event
        trackEvent("View Resource");

        // Instantiate the resource details fragment
        ResourceDetailFragment resourceDetailFragment = ResourceDetailFragment.newInstance(resource, this);

        // Show the resource details fragment, keeping the resource tracker fragment in the back stack
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, resourceDetailFragment)
                .addToBackStack(null)
                .commit();

        invalidateOptionsMenu();
    }

    public void showEditResource(AnodeObject resource) {
        // Track event
        trackEvent("Edit Resource");

        // Instantiate the edit resource fragment
        editResourceFragment = EditResourceFragment.newInstance(resource, this);

        // Show the resource edit fragment, keeping the resource tracker fragment in the back stack
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, editResourceFragment)
                .addToBackStack(null)
                .commit();

        invalidateOptionsMenu();
    }

    public void showNewResourceForm(String scanResultString, String type) {
        // Track event
        trackEvent("Add Resource");

        // Instantiate the edit resource fragment
        editResourceFragment = EditResourceFragment.newInstance(scanResultString, type, this);

        // Show the resource edit fragment, keeping the resource tracker fragment in the back stack
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, editResourceFragment)
                .addToBackStack(null)
                .commit();

        invalidateOptionsMenu();
    }

    public void showContactTypeSelection(){
        // Show the simple selection activity with a list of options for the user to choose
        String[] types = getResources().getStringArray(R.array.contact_types);

        Intent selectIntent = new Intent(this, SimpleSelectionActivity.class);
        Bundle selectBundle = new Bundle();
        selectBundle.putString("com.syrirel.vsa.android.title", getResources().getString(R.string.select_contact_type));
        selectBundle.putStringArray("com.syrirel.vsa.android.options", types);
        // The current label is passed as the preselected option only when it is not empty.
        if (editResourceFragment.contactTypeLabel.getText().length() > 0){
            selectBundle.putString("com.syrirel.vsa.android.selectedOption", editResourceFragment.contactTypeLabel.getText().toString());
        }
        selectIntent.putExtras(selectBundle);
        startActivityForResult(selectIntent, SELECT_CONTACT_TYPE);
    }
    public void showDemoReasonSelection(){
        // Show the simple selection activity with a list of options for the user to choose
        String[] types = getResources().getStringArray(R.array.demo_reasons);

        Intent selectIntent = new Intent(this, SimpleSelectionActivity.class);
        Bundle selectBundle = new Bundle();
        selectBundle.putString("com.syrirel.vsa.android.title", getResources().getString(R.string.select_demo_reason));
        selectBundle.putStringArray("com.syrirel.vsa.android.options", types);
        // The current label is passed as the preselected option only when it is not empty.
        if (editResourceFragment.demoReasonLabel.getText().length() > 0){
            selectBundle.putString("com.syrirel.vsa.android.selectedOption", editResourceFragment.demoReasonLabel.getText().toString());
        }
        selectIntent.putExtras(selectBundle);
        startActivityForResult(selectIntent, SELECT_DEMO_REASON);
    }

    public void showLocationSearch(){
        // Start the location search activity
        Intent intent = new Intent(this, LocationSearchActivity.class);
        // The chosen place comes back as a JSON string and is parsed in onActivityResult.
        startActivityForResult(intent, LOCATION_SEARCH);
    }
}
