/*
 * Shows a list of string options in a modal and returns the one picked. The caller passes a title,
 * the options and an optional preselected option under the keys below. handleIntent copies these
 * extras into fields and onCreate builds the fragment from them. onResume pushes the fields into
 * the fragment and sets the title, so an intent that arrives through onNewIntent takes effect on
 * the next resume.
 */
package com.syrirel.vsa.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.SimpleSelectionFragment;

public class SimpleSelectionActivity extends BaseModalActivity {
	private SimpleSelectionFragment fragment;
	private String title;
	private String selectedOption;
	private String[] options;

	public static final String TITLE = "com.syrirel.vsa.android.title";
	/**
	 * Callers read this key from the result as well as setting it on the request.
	 */
	public static final String SELECTED_OPTION = "com.syrirel.vsa.android.selectedOption";
	public static final String OPTIONS = "com.syrirel.vsa.android.options";

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		handleIntent( getIntent() );
		fragment = SimpleSelectionFragment.newInstance( this, options, selectedOption );
		getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, fragment ).commit();
	}

	@Override
	protected void onNewIntent( Intent intent ) {
		super.onNewIntent( intent );
		handleIntent( intent );
	}

	private void handleIntent( Intent intent ) {
		title = intent.getStringExtra( TITLE );
		selectedOption = intent.getStringExtra( SELECTED_OPTION );
		options = (String[])intent.getStringArrayExtra( OPTIONS );
	}

	@Override
	protected void onResume() {
		super.onResume();
		fragment.selectedOption = selectedOption;
		fragment.options = options;
		setTitle( title );
	}

	public void returnSelectedOption( String selectedOption ) {
		Intent returnIntent = new Intent();
		Bundle extras = new Bundle();
		extras.putString( SELECTED_OPTION, selectedOption );
		returnIntent.putExtras( extras );
		// RESULT_OK plus the chosen string is what the caller's onActivityResult checks for.
		setResult( RESULT_OK, returnIntent );
		finish();
	}
}
