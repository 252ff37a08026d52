/*
 * Shows the current user's profile editor, with a terms screen built up front. The editor calls
 * startCompanySearchActivity to pick a company. The result returns under SELECT_COMPANY and is
 * handed back to the same editor through setCompany. showTerms swaps in the terms fragment on the
 * back stack so Back returns to the editor, and onUserProfileSaved confirms a save with a toast.
 */
package com.syrirel.vsa.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeUser;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.AcceptTermsFragment;
import com.syrirel.vsa.android.fragment.EditUserProfileFragment;

public class UserProfileActivity extends BaseNavigationActivity {
	private EditUserProfileFragment editUserProfileFragment;
	private AcceptTermsFragment acceptTermsFragment;

	/**
	 * Request code that this activity's onActivityResult matches for the company search result.
	 */
	public static final int SELECT_COMPANY = 1;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		editUserProfileFragment = EditUserProfileFragment.newInstance( AnodeUser.getCurrentUser() );
		// Created once in onCreate and reused on every showTerms call.
		acceptTermsFragment = AcceptTermsFragment.newInstance( true );

		getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, editUserProfileFragment ).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getActionBar().setLogo( R.drawable.ic_profile_header );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
		super.onActivityResult( requestCode, resultCode, intent );
		if ( resultCode == RESULT_OK ) {
			if ( requestCode == SELECT_COMPANY ) {
				// The company arrives as a Serializable AnodeObject under the selectedCompany key;
				// cancelled results never reach this point.
				AnodeObject company = (AnodeObject)intent.getExtras().getSerializable( "selectedCompany" );
				editUserProfileFragment.setCompany( company );
			}
		}
	}

	public void startCompanySearchActivity( Long selectedCompanyId ) {
		Intent intent = new Intent( this, CompanySearchActivity.class );
		// The current company id is sent only when the caller passes one, so a null id sends the
		// search screen no selectedCompanyId extra.
		if ( selectedCompanyId != null ) {
			Bundle extras = new Bundle();
			extras.putLong( "selectedCompanyId", selectedCompanyId );
			intent.putExtras( extras );
		}
		startActivityForResult( intent, SELECT_COMPANY );
	}

	public void showTerms() {
		getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, acceptTermsFragment ).addToBackStack( null ).commit();
	}

	public void onUserProfileSaved() {
		Toast.makeText( getApplicationContext(), "Profile Saved", Toast.LENGTH_SHORT ).show();
	}
}
