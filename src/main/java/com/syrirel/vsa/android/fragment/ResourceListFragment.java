/*
 * Shows a list of resource objects in a ListView and passes a tapped row's object to the hosting
 * ResourceTrackerActivity. The list comes in through newInstance or setResourceObjectList.
 * onCreateView finds the list and progress views. onResume and later list changes both go through
 * reloadResources, which binds a fresh adapter over the current list. reloadResources needs
 * onCreateView to have run first, because it uses listView and progressBar directly.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.ResourceTrackerActivity;
import com.syrirel.vsa.android.adapter.ResourceListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ResourceListFragment extends Fragment {

	private ResourceTrackerActivity context;
	
	/**
	 * Starts empty so that a fragment built without newInstance still has a list to bind.
	 */
	private List<AnodeObject> resourceObjectList = new ArrayList<AnodeObject>(); 
	
	private ResourceListAdapter listAdapter;
	
	private ProgressBar progressBar = null;
	private ListView listView;
	
	public static ResourceListFragment newInstance( List<AnodeObject> resourceObjectList ) {
		
		ResourceListFragment fragment = new ResourceListFragment();
		fragment.resourceObjectList = resourceObjectList;
		
		return fragment;
	}
	
	public List<AnodeObject> getResourceObjectList() {
		return resourceObjectList;
	}

	/**
	 * Before the view exists, only the field changes, and onResume binds the new list later.
	 */
	public void setResourceObjectList( List<AnodeObject> resourceObjectList ) {
		this.resourceObjectList = resourceObjectList;
		
		if ( listView != null ) {
			reloadResources();
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate(savedInstanceState);
		
		// The cast only succeeds when the host is a ResourceTrackerActivity; any other host throws
		// ClassCastException here.
		context = (ResourceTrackerActivity) this.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view;
		view = inflater.inflate(R.layout.large_list, container, false);
		
		this.progressBar = (ProgressBar) view.findViewById( R.id.large_list_progress_bar );
		this.listView = (ListView) view.findViewById( R.id.large_list_view );
		
		return view;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		this.getActivity().getActionBar().setLogo( R.drawable.ic_resource_locator_header );
		
		reloadResources();
	}
	
	public void reloadResources() {
		
		// A new adapter is built on every call rather than the old one being updated, so the rows
		// always reflect the current resourceObjectList.
		this.listAdapter = new ResourceListAdapter( context, this.resourceObjectList, new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The row's tag must be the adapter's ViewHolder. The outer field is read at tap
				// time, so after setResourceObjectList a tap resolves against the newest list.
				ResourceListAdapter.ViewHolder viewHolder = (ResourceListAdapter.ViewHolder) view.getTag();
				
				AnodeObject resourceObject = resourceObjectList.get( viewHolder.position );
				
				context.showResourceDetails( resourceObject );
			}
		});
		
		this.listView.setAdapter( listAdapter );
		this.listAdapter.notifyDataSetChanged();
		// Hidden after the first bind and never shown again.
		this.progressBar.setVisibility( View.GONE );
	}
}
