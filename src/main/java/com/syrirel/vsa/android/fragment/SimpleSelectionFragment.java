/*
 * Shows a fixed array of string options in a list, marking the current choice, and returns the
 * tapped option to SimpleSelectionActivity. newInstance stores the options and the current choice
 * both in fields and in the arguments bundle. onCreate reloads them from the arguments, and
 * onResume builds a new adapter from them on each resume. The layout's progress bar is hidden at
 * once, because there is nothing to load.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.SimpleSelectionActivity;
import com.syrirel.vsa.android.adapter.SimpleListAdapter;

import java.util.Arrays;
import java.util.List;

public class SimpleSelectionFragment extends Fragment {

	private SimpleSelectionActivity context;
		
	private ListView listView;
	
	public String[] options;
	public String selectedOption;
	
	/**
	 * options must be non-null by onResume, because Arrays.asList throws NullPointerException on
	 * null, so they are also kept in the arguments, which a recreated fragment still has. The
	 * context set here is replaced in onCreate by the attached activity.
	 */
	public static SimpleSelectionFragment newInstance( SimpleSelectionActivity context, String[] options, String selectedOption ) {
		
		SimpleSelectionFragment fragment = new SimpleSelectionFragment();
		
		fragment.context = context;
		fragment.options = options;
		fragment.selectedOption = selectedOption;
		
		Bundle arguments = new Bundle();
		arguments.putStringArray( "options", options );
		arguments.putString( "selectedOption", selectedOption );
		fragment.setArguments( arguments );
		
		return fragment;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate(savedInstanceState);
		
		// Calling getArguments requires that the fragment was made by newInstance, because
		// otherwise the arguments are null and these calls throw.
		context = (SimpleSelectionActivity) this.getActivity();
		options = getArguments().getStringArray( "options" );
		selectedOption = getArguments().getString( "selectedOption" );
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view;
		view = inflater.inflate(R.layout.modal_list, container, false);
		
		this.listView = (ListView) view.findViewById( R.id.modal_list_view );
		
		ProgressBar progressBar = (ProgressBar) view.findViewById( R.id.modal_list_progress_bar );
		// The options are already in memory, so there is no loading state to show.
		progressBar.setVisibility( View.GONE );
		
		return view;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Arrays.asList returns a fixed-size view of the array. The click listener indexes into it
		// by row position.
		final List<String> optionsList = Arrays.asList( options );
		
		SimpleListAdapter listAdapter = new SimpleListAdapter( context, optionsList, selectedOption, new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				SimpleListAdapter.ViewHolder viewHolder = (SimpleListAdapter.ViewHolder) view.getTag();
				// For options {"A","B","C"}, a tap on the row whose ViewHolder position is 2
				// returns "C".
				String selectedOption = optionsList.get( viewHolder.position );
				
				// This inner selectedOption shadows the field, so the field keeps the original
				// choice and only the tapped value is sent back.
				context.returnSelectedOption( selectedOption );
			}
		});
		
		this.listView.setAdapter( listAdapter );
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy() {
	
		super.onDestroy();
	}
}
