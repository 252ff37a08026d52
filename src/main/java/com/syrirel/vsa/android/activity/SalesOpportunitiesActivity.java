/*
 * Hosts the sales-opportunity screens by swapping one long-lived list fragment and a
 * per-opportunity edit fragment in and out of the content frame. The edit fragment calls back into
 * this activity to open product search, the currency and contact-type pickers, place search and
 * the camera, each under its own request code. onActivityResult routes each result back into the
 * current edit fragment's fields. The editSalesOpportunityFragment field is cleared whenever the
 * list is shown, and onResume reads it to decide whether to show the list again. The activity also
 * renders an opportunity into an HTML email from a Mustache template asset.
 */
package com.syrirel.vsa.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.EditSalesOpportunityFragment;
import com.syrirel.vsa.android.fragment.SalesOpportunitiesListFragment;
import com.syrirel.vsa.android.util.Alerts;
import com.syrirel.vsa.android.util.MustacheRenderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesOpportunitiesActivity extends BaseNavigationActivity {
	/**
	 * Current edit screen, set by showEditSalesOpportunity and showNewSalesOpportunity and cleared
	 * by showSalesOpportunitiesList. The picker launchers and onActivityResult dereference it, so
	 * they expect an edit screen to be open.
	 */
	private EditSalesOpportunityFragment editSalesOpportunityFragment;
    private SalesOpportunitiesListFragment salesOpportunitiesListFragment;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they only
     * need to differ from one another.
     */
    private static final int SEARCH_PRODUCTS = 1;
    private static final int SELECT_CURRENCY_TYPE = 2;
    private static final int SELECT_CONTACT_TYPE = 3;
    private static final int LOCATION_SEARCH = 4;
    private static final int CAPTURE_BUSINESS_CARD = 5;
    /**
     * Type selectors for getOutputMediaFile: MEDIA_TYPE_IMAGE gives an IMG_ .jpg name,
     * MEDIA_TYPE_VIDEO gives a VID_ .mp4 name, and any other value gives no file.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * File Uri handed to the camera as its output. onActivityResult never reads the returned
     * intent for the capture, so it passes this stored Uri on instead.
     */
    private Uri businessCardImageUri;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Created once and reused by every showSalesOpportunitiesList call, so the same list
        // instance is put back after each visit to the edit screen.
        salesOpportunitiesListFragment = new SalesOpportunitiesListFragment();
        showSalesOpportunitiesList();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == SELECT_CURRENCY_TYPE ) {
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen string under the same SELECTED_OPTION key that
                // carried the earlier choice to it.
                editSalesOpportunityFragment.currencyTypeLabel.setText( data.getStringExtra( SimpleSelectionActivity.SELECTED_OPTION ) );
            }
        } else if ( requestCode == SELECT_CONTACT_TYPE ) {
            if (resultCode == RESULT_OK) {
                editSalesOpportunityFragment.contactTypeLabel.setText( data.getStringExtra( SimpleSelectionActivity.SELECTED_OPTION ) );
            }
        } else if ( requestCode == CAPTURE_BUSINESS_CARD ) {
        	if (resultCode == RESULT_OK) {
        		// The camera wrote the image to the Uri chosen in showBusinessCardCapture.
        		editSalesOpportunityFragment.onBusinessCardImageCaptured( businessCardImageUri );
        	}
        } else if ( requestCode == LOCATION_SEARCH ) {
            if (resultCode == RESULT_OK) {
            try {
                // The place comes back as a JSON string: name fills the company name and vicinity
                // fills the address. A JSONException stops at the first missing key, so the name
                // can be set while the address is left unchanged.
                JSONObject selectedPlaceObj = new JSONObject( data.getStringExtra( "com.syrirel.vsa.android.selectedPlace" ) );
                editSalesOpportunityFragment.companyNameEdit.setText( selectedPlaceObj.getString( "name" ) );
                editSalesOpportunityFragment.companyAddressEdit.setText( selectedPlaceObj.getString( "vicinity" ) );

            } catch ( JSONException e ) {
                e.printStackTrace();
            }
            }
        } else if ( requestCode == SEARCH_PRODUCTS && resultCode == RESULT_OK ) {
            // Product ids travel through the intent as Integer (see showProductSearch) and are
            // widened back to long for the fragment, e.g. [12, 40] becomes [12L, 40L].
            ArrayList<Integer> selectedProductIdsInt = data.getIntegerArrayListExtra( "selectedProductIds" );
            ArrayList<Long> selectedProductIds = new ArrayList<Long>();
            for ( Integer selectedProductIdInt : selectedProductIdsInt ) {
                selectedProductIds.add( (long)selectedProductIdInt.intValue() );
            }
            editSalesOpportunityFragment.updateSelectedProducts(selectedProductIds);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getActionBar().setLogo( R.drawable.ic_sales_opportunities_header );

        // A null edit fragment means the list was the last screen set up, so the list is replaced
        // into the frame again on each resume.
        if ( editSalesOpportunityFragment == null ) {
            showSalesOpportunitiesList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hide the keyboard when the UI is being cleared
        InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
        View focusedView = getCurrentFocus();
        if ( focusedView != null ) {
            imm.hideSoftInputFromWindow( focusedView.getWindowToken(), 0 );
        }
    }

    public void onSalesOpportunitySaved() {
        Toast.makeText( getApplicationContext(), "Opportunity Saved", Toast.LENGTH_SHORT ).show();
    }

    public void onSalesOpportunityDeleted() {
        Toast.makeText( getApplicationContext(), "Opportunity Deleted", Toast.LENGTH_SHORT ).show();
        // The deleted opportunity has no edit screen left to show, so the view returns to the
        // list, which also drops the edit fragment reference.
        showSalesOpportunitiesList();
    }

    public void showSalesOpportunitiesList() {
        // Cleared first so that onResume treats the list as the current screen. Unlike the edit
        // screen, this replace is not added to the back stack.
        editSalesOpportunityFragment = null;
        getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, salesOpportunitiesListFragment ).commit();
        // Forces the options menu to be recreated for the screen now shown.
        invalidateOptionsMenu();
    }

    public void showEditSalesOpportunity(AnodeObject opportunityToEdit) {
        editSalesOpportunityFragment = EditSalesOpportunityFragment.newInstance( opportunityToEdit, this );
        showSalesOpportunityFragment( editSalesOpportunityFragment );
    }

    public void showNewSalesOpportunity() {
        editSalesOpportunityFragment = EditSalesOpportunityFragment.newInstance( this );
        showSalesOpportunityFragment( editSalesOpportunityFragment );
    }

    public void showSalesOpportunityFragment( EditSalesOpportunityFragment fragment ) {
        // New and existing opportunities are recorded under the same event name.
        trackEvent( "View Opportunity" );
        // Added to the back stack so Back returns to the previous screen.
        getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, fragment ).addToBackStack( null ).commit();
        invalidateOptionsMenu();
    }

    public void showProductSearch() {
        Intent intent = new Intent( this, ProductSearchActivity.class );
        // Collects the ids of products already on the opportunity so the search screen can start
        // with them selected; items whose getDestroyOnSave is true are left out. Each id is
        // narrowed from long to int to fit an Integer list extra, e.g. product id 40L is sent as
        // 40.
        ArrayList<Integer> selectedProductIds = new ArrayList<Integer>();
        for ( AnodeObject opportunityItem : editSalesOpportunityFragment.opportunity.getList( "opportunity_items" ) ) {
            if ( ! opportunityItem.getDestroyOnSave() ) {
                selectedProductIds.add((int) ((AnodeObject) opportunityItem.getObject("product")).getObjectId().longValue());
            }
        }
        intent.putIntegerArrayListExtra( "selectedProductIds", selectedProductIds );
        startActivityForResult( intent, SEARCH_PRODUCTS );
    }

    public void emailSalesOpportunity( AnodeObject opportunity ) {
        // Builds the Mustache context. Each text field is added only when non-null and non-empty,
        // so the template sees an absent key rather than a blank one. Revenue is added only when
        // above zero, formatted to two decimals in the default locale, e.g. 1234.5 becomes
        // 1234.50.
        Map<String,Object> templateParams = new HashMap<String,Object>();
        String companyName = opportunity.getString( "company_name" );
        if ( companyName != null && companyName.length() > 0 ) templateParams.put( "company_name", companyName );
        String companyAddress = opportunity.getString( "company_address" );
        if ( companyAddress != null && companyAddress.length() > 0 ) templateParams.put( "company_address", companyAddress );
        Double potentialRevenue = opportunity.getDouble( "potential_revenue" );
        if ( potentialRevenue != null && potentialRevenue > 0 ) {
            templateParams.put( "potential_revenue", String.format( "%.2f", potentialRevenue ) );
        }
        String currency = opportunity.getString( "currency" );
        if ( currency != null && currency.length() > 0 ) templateParams.put( "currency", currency );
        String name = opportunity.getString( "name" );
        if ( name != null && name.length() > 0 ) templateParams.put( "name", name );
        String emailAddress = opportunity.getString( "email_address" );
        if ( emailAddress != null && emailAddress.length() > 0 ) {
            templateParams.put( "email_address", emailAddress );
        }
        String phoneNumber = opportunity.getString( "phone_number" );
        if ( phoneNumber != null && phoneNumber.length() > 0 ) {
            templateParams.put( "phone_number", phoneNumber );
        }
        String opportunityType = opportunity.getString( "opportunity_type" );
        if ( opportunityType != null && opportunityType.length() > 0 ) {
            templateParams.put( "opportunity_type", opportunityType );
        }
        String notes = opportunity.getString( "notes" );
        if ( notes != null && notes.length() > 0 ) templateParams.put( "notes", notes );
        List<AnodeObject> opportunityItems = opportunity.getList( "opportunity_items" );
        // Each item becomes a one-entry map holding the product name. Unlike showProductSearch,
        // items flagged by getDestroyOnSave are included here. With no items, the products key is
        // left out of the context.
        if ( opportunityItems.size() > 0 ) {
            List<Map<String,String>> productParams = new ArrayList<Map<String,String>>();
            for ( AnodeObject opportunityItem : opportunityItems ) {
                AnodeObject product = (AnodeObject)opportunityItem.getObject( "product" );
                Map<String,String> itemParams = new HashMap<String,String>();
                itemParams.put( "name", product.getString( "name" ) );
                productParams.add( itemParams );
            }
            templateParams.put( "products", productParams );
        }
        StringBuilder templateText = new StringBuilder();
        // Reads the asset line by line and appends a newline after each line. On IOException the
        // trace is printed and whatever text was read so far is rendered.
        try ( BufferedReader reader = new BufferedReader( new InputStreamReader( getAssets().open( "template/opportunity.mustache" ) ) ) ) {
            String line;
            while ( ( line = reader.readLine() ) != null ) {
                templateText.append( line );
                templateText.append( '\n' );
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        MustacheRenderer renderer = new MustacheRenderer();
        String html = renderer.renderTemplate( templateText.toString(), templateParams );
        // The subject reads the fields directly, so it is built even when they were left out of
        // templateParams.
        String subject = String.format( "Sales Opportunity: %s - %s", opportunity.getString( "company_name" ), opportunity.getString( "name" ) );
        Intent emailIntent = new Intent( Intent.ACTION_SEND );
        // Sent as ACTION_SEND with an HTML body; the system resolves which app handles it.
        emailIntent.setType( "text/html" );
        emailIntent.putExtra( Intent.EXTRA_TEXT, html );
        emailIntent.putExtra( Intent.EXTRA_SUBJECT, subject );
        startActivity( emailIntent );
    }

    public void showContactTypeSelection() {
        // Options come from the contact_types string array. The label's current text, when
        // non-empty, is sent as the preselected option. The choice comes back under
        // SELECT_CONTACT_TYPE.
        String[] contactTypes = getResources().getStringArray( R.array.contact_types );
        Intent intent = new Intent( this, SimpleSelectionActivity.class );
        Bundle extras = new Bundle();
        extras.putString( SimpleSelectionActivity.TITLE, getResources().getString( R.string.select_contact_type ) );
        extras.putStringArray( SimpleSelectionActivity.OPTIONS, contactTypes );
        if (editSalesOpportunityFragment.contactTypeLabel.getText().length() > 0) {
            extras.putString( SimpleSelectionActivity.SELECTED_OPTION, editSalesOpportunityFragment.contactTypeLabel.getText().toString() );
        }
        intent.putExtras( extras );
        startActivityForResult( intent, SELECT_CONTACT_TYPE );
    }

    public void showCurrencyTypeSelection() {
        // Same flow as showContactTypeSelection, using the currency_types array and the currency
        // label, with the result returned under SELECT_CURRENCY_TYPE.
        String[] currencyTypes = getResources().getStringArray( R.array.currency_types );
        Intent intent = new Intent( this, SimpleSelectionActivity.class );
        Bundle extras = new Bundle();
        extras.putString( SimpleSelectionActivity.TITLE, getResources().getString( R.string.select_currency_type ) );
        extras.putStringArray( SimpleSelectionActivity.OPTIONS, currencyTypes );
        if (editSalesOpportunityFragment.currencyTypeLabel.getText().length() > 0) {
            extras.putString( SimpleSelectionActivity.SELECTED_OPTION, editSalesOpportunityFragment.currencyTypeLabel.getText().toString() );
        }
        intent.putExtras( extras );
        startActivityForResult( intent, SELECT_CURRENCY_TYPE );
    }

    public void showLocationSearch() {
        // No extras are sent; the selectedPlace JSON in the result is handled in onActivityResult.
        Intent intent = new Intent( this, LocationSearchActivity.class );
        startActivityForResult( intent, LOCATION_SEARCH );
    }

    public void showBusinessCardCapture() {
        // The camera saves the full image to the EXTRA_OUTPUT location. The Uri is stored in a
        // field before launch so onActivityResult can pass it on.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        this.businessCardImageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);//create a file to save the image
        // With no file to take the picture, the camera is not opened.
        if (this.businessCardImageUri == null) {
            Alerts.showError(this, "Unable to store the picture.");
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.businessCardImageUri);//set the image file name
        startActivityForResult( intent, CAPTURE_BUSINESS_CARD );
    }
    
	/** Create a file Uri for saving an image or video; null when no file can be made */
	private Uri getOutputMediaFileUri(int type){
	    File mediaFile = getOutputMediaFile(type);
	    return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/** Create a File for saving an image or video */
	private File getOutputMediaFile(int type){
	    // Files go in a subfolder of the shared public Pictures directory. If mkdirs fails the
	    // method returns null, which showBusinessCardCapture reports as an error.
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ExampleCo");
	    

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            Log.d("getOutputMediaFile", "failed to create directory");
	            return null;
	        }
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // Names use the local clock to the second, so two requests within the same second produce
	    // the same file name.
	    File mediaFile;
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO) {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
	    } else {
	        // An unknown type returns null, the same result as a directory failure.
	        return null;
	    }

	    return mediaFile;
	}
}
