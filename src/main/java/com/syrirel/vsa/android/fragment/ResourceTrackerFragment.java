/*
 * Hosts three pages (demos, materials and nearby demos) in a ViewPager kept in step with a
 * TabHost, and queries "/resource" for demos and materials on every resume. The query callbacks
 * refill demoObjectList or materialObjectList and post a message to handler. The handler pushes
 * that list into the matching ResourceListFragment and refreshes the pager. Tab clicks move the
 * pager, swipes move the tab, and the tab index is saved under "tab" and restored on recreation.
 * onCreateView must run before any query result arrives, because the handler uses the page
 * fragments and the pager adapter that it sets up.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.CustomTabFactory;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.ResourceTrackerActivity;
import com.syrirel.vsa.android.util.AppVariantManager;

import java.util.ArrayList;
import java.util.List;

public class ResourceTrackerFragment extends Fragment implements ViewPager.OnPageChangeListener {
	
	/**
	 * Message codes that tell handleMessage which list page to rebind.
	 */
	private static final int MSG_UPDATE_DEMOS_LIST = 1;
	private static final int MSG_UPDATE_MATERIALS_LIST = 2;
	
	private ResourceTrackerActivity context;
	
	/**
	 * Refilled in place by the callbacks. After the first update the demo page holds this same
	 * object, so a later clear and addAll changes that page's data before the handler rebinds it.
	 */
	public List<AnodeObject> demoObjectList = new ArrayList<AnodeObject>();
	public List<AnodeObject> materialObjectList = new ArrayList<AnodeObject>();
	
	public AnodeObject product;
	
	private ResourceListFragment demoListFragment;
	private ResourceListFragment materialListFragment;	
	private NearbyResourcesFragment nearbyDemosFragment;
	
	private TabHost tabHost;
	private ViewPager viewPager;
	private InternalPagerAdapter viewPagerAdapter;
	
	public static ResourceTrackerFragment newInstance() {
		
		ResourceTrackerFragment fragment = new ResourceTrackerFragment();
		return fragment;
	}
	
    @Override
	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate(savedInstanceState);
		
		// The cast only succeeds when the host is a ResourceTrackerActivity.
		context = (ResourceTrackerActivity) this.getActivity();
	}
	
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        
    	super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.resource_locator, menu);

    	// Set here, so the title is reapplied each time the options menu is rebuilt.
    	this.context.setTitle( R.string.resource_tracker );
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The layout returned here must contain both internal_pager and android.R.id.tabhost,
		// because the code below looks up both by id.
		View view = AppVariantManager.getInstance().customTabContent( inflater, container );
		
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
		// this fragment.
		this.setHasOptionsMenu(true);
		
		this.getActivity().getActionBar().setLogo( R.drawable.ic_resource_locator_header );		
		
		//----------------------------------------------------------
		// Set up the view pager
		
		this.viewPagerAdapter = new InternalPagerAdapter( this.getChildFragmentManager() );
		// The adapter uses the child fragment manager, so the pages are nested fragments owned by,
		// and restored with, this fragment.
		this.viewPager = (ViewPager) view.findViewById(R.id.internal_pager);
		this.viewPager.setAdapter( this.viewPagerAdapter );
		// Makes onPageSelected move the tab when the user swipes the pager.
		this.viewPager.setOnPageChangeListener( this );
		
		//--------------------------------------------------------------
		// Set up the tab host
		
		this.tabHost = (TabHost) view.findViewById( android.R.id.tabhost );
		// A TabHost found by id must have setup() called before any tab is added.
		this.tabHost.setup();

		// The tab's tag is its label string. The visible page content comes from the ViewPager, so
		// the tab supplies only its indicator view.
		TabHost.TabSpec tSpecDemo  = this.tabHost.newTabSpec( context.getResources().getString( R.string.demos_tab_label ) );
		tSpecDemo.setContent( new CustomTabFactory( context ) );
		
		View demoTabView = LayoutInflater.from( context ).inflate( R.layout.tab_layout, null );
		
		TextView demoTextView = (TextView) demoTabView.findViewById(R.id.textView);
		demoTextView.setText( context.getResources().getString( R.string.demos_tab_label ) );
		
		tSpecDemo.setIndicator( demoTabView );
		
		this.tabHost.addTab(tSpecDemo);
		
		TabHost.TabSpec tSpecMaterial  = this.tabHost.newTabSpec( context.getResources().getString( R.string.materials_tab_label ) );
		tSpecMaterial.setContent( new CustomTabFactory( context ) );
		
		View materialTabView = LayoutInflater.from( context ).inflate( R.layout.tab_layout, null );
		
		TextView materialTextView = (TextView) materialTabView.findViewById(R.id.textView);
		materialTextView.setText( context.getResources().getString( R.string.materials_tab_label ) );
		
		tSpecMaterial.setIndicator( materialTabView );

		this.tabHost.addTab(tSpecMaterial);
		
		TabHost.TabSpec tSpecNearbyDemos = this.tabHost.newTabSpec( context.getResources().getString( R.string.nearby_demos_tab_label ) );
		tSpecNearbyDemos.setContent( new CustomTabFactory( context ) );
		
		View nearbyDemosTabView = LayoutInflater.from( context ).inflate( R.layout.tab_layout, null );
		
		TextView nearbyDemosTextView = (TextView) nearbyDemosTabView.findViewById(R.id.textView);
		nearbyDemosTextView.setText(context.getResources().getString( R.string.nearby_demos_tab_label ));
		
		tSpecNearbyDemos.setIndicator( nearbyDemosTabView );
		
		this.tabHost.addTab(tSpecNearbyDemos);
		
		// These listeners replace the default tab switching so that each click moves both the tab
		// and the pager. The indices 0 to 2 match the positions returned by getItem.
		this.tabHost.getTabWidget().getChildAt(0).setOnClickListener( new View.OnClickListener() {
	        @Override 
	        public void onClick(View v) {
	        	
	            tabHost.setCurrentTab(0);
	    		viewPager.setCurrentItem(0, true);
	        }
	    });
		
		this.tabHost.getTabWidget().getChildAt(1).setOnClickListener( new View.OnClickListener() {
	        @Override 
	        public void onClick(View v) {
	        	
	            tabHost.setCurrentTab(1);
	    		viewPager.setCurrentItem(1, true);
	        }
	    });
		
		this.tabHost.getTabWidget().getChildAt(2).setOnClickListener( new View.OnClickListener() {
	        @Override 
	        public void onClick(View v) {
	        	
	            tabHost.setCurrentTab(2);
	    		viewPager.setCurrentItem(2, true);
	        }
	    });
		
		// Reads back the index stored in onSaveInstanceState, for example 1 if the materials tab
		// was showing.
		if ( savedInstanceState != null ) {
			this.tabHost.setCurrentTab( savedInstanceState.getInt( "tab" ) );
			this.viewPager.setCurrentItem( savedInstanceState.getInt( "tab" ), true );
		}
		
		//------------------------------------------------------
		// Set up the list fragments - start with empty lists so
		// there's something for them to chew on while the
		// queries run.
		
		// After a recreation the pager shows the page fragments the child fragment manager
		// restored, filed under the pager adapter's tags, so those are kept and updated.
		FragmentManager pages = this.getChildFragmentManager();
		// FragmentPagerAdapter files each page under "android:switcher:<pager id>:<position>". The
		// casts therefore rely on positions 0, 1 and 2 holding the types returned by getItem.
		this.demoListFragment = (ResourceListFragment) pages.findFragmentByTag( "android:switcher:" + R.id.internal_pager + ":0" );
		this.materialListFragment = (ResourceListFragment) pages.findFragmentByTag( "android:switcher:" + R.id.internal_pager + ":1" );
		this.nearbyDemosFragment = (NearbyResourcesFragment) pages.findFragmentByTag( "android:switcher:" + R.id.internal_pager + ":2" );
		
		// A new fragment is made only when none was restored. The pager receives it through
		// getItem only if no fragment already sits under that page's tag.
		if ( this.demoListFragment == null ) {
			this.demoListFragment = ResourceListFragment.newInstance( new ArrayList<AnodeObject>() );
		}
		if ( this.materialListFragment == null ) {
			this.materialListFragment = ResourceListFragment.newInstance( new ArrayList<AnodeObject>() );
		}
		if ( this.nearbyDemosFragment == null ) {
			this.nearbyDemosFragment = new NearbyResourcesFragment();
		}
		
		return view;
	}
    
	@Override
	public void onResume() {
		
		super.onResume();
		
		Log.e( this.getClass().toString(), "On Resume.");

		// One query object serves both requests, which differ only in the first argument. Both
		// requests run again on every resume, so returning to this screen refetches both lists.
		AnodeQuery query = new AnodeQuery( "/resource" );
		
		ObjectsResultCallback demosCallback = new ObjectsResultCallback() {
			@Override
			public void done( List<AnodeObject> objects ) {
				
				// Clearing first makes each result replace the previous resume's data instead of
				// appending to it.
				demoObjectList.clear();
				demoObjectList.addAll( objects );
				
				// The callback does not touch the page fragments itself; it hands off to handler,
				// which does that work in handleMessage on the handler's own thread.
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_DEMOS_LIST;
				
				handler.sendMessage( msg );
			}
		};
		
		query.findObjects( "demos", new ArrayList(), demosCallback );
		
		ObjectsResultCallback materialsCallback = new ObjectsResultCallback() {
			@Override
			public void done( List<AnodeObject> objects ) {

				materialObjectList.clear();
				materialObjectList.addAll( objects );
				
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_MATERIALS_LIST;
				
				handler.sendMessage( msg );
			}
		};
		
		query.findObjects( "materials", new ArrayList(), materialsCallback );
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		
		super.onSaveInstanceState(outState);
		
		// The saved value is the same index that onCreateView reads back to restore both the tab
		// and the pager.
		outState.putInt( "tab", this.tabHost.getCurrentTab() );
	}
	
	//--------------------------------------------------------------------
	// Handle the menu selections
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		
		// Both tracking items go to the activity, which receives the resource type as "demo" or
		// "material".
		switch ( item.getItemId() ) {
		   
			case R.id.track_demo:
				
				this.context.onTrackResource( "demo" );
				
				return true;
				
			case R.id.track_material: 
				
				this.context.onTrackResource( "material" );
				
				return true;
				
			default:
				// Items not handled here fall through to the default handling, which returns false
				// unless it consumes them.
				return super.onOptionsItemSelected(item);
		}
	}
	
	//----------------------------------------------------------------------
    // Listeners for the inner pager
    
	@Override
	public void onPageScrollStateChanged(int state) {
		// NOOP
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// NOOP
	}

	@Override
	public void onPageSelected(int position) {
		
		// A tab click calls setCurrentItem, which reaches this method and selects the same tab
		// again.
		this.tabHost.setCurrentTab( position );
	}
	
	//---------------------------------------------------------------
	// Handle the list updates posted by the query callbacks.
	
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch( msg.what ) {
			
				case MSG_UPDATE_DEMOS_LIST:
					
					// The page rebinds at once only if its view exists; otherwise it binds the
					// list in its own onResume.
					demoListFragment.setResourceObjectList( demoObjectList );
					// Because getItemPosition returns POSITION_NONE, this makes the pager drop and
					// re-add its live pages. FragmentPagerAdapter re-attaches the fragment found
					// under each page tag instead of calling getItem again.
					viewPagerAdapter.notifyDataSetChanged();
					
					break;
				
				case MSG_UPDATE_MATERIALS_LIST:
					
					materialListFragment.setResourceObjectList( materialObjectList );
					viewPagerAdapter.notifyDataSetChanged();
					
					break;
				
				default:
					break;
			}
		}	
	};
	
	/**
	 * Serves exactly three fixed pages from the fragments set up in onCreateView, so the fields
	 * and the pages are the same objects that the handler updates.
	 */
	private class InternalPagerAdapter extends FragmentPagerAdapter {

	    public InternalPagerAdapter( FragmentManager fragmentManager ) {
	    	
	        super( fragmentManager );
	    }

	    @Override
	    public int getCount() {
	        // Must equal the number of tabs added in onCreateView, or tab and page indices stop
	        // matching.
	        return 3;
	    }

	    @Override
	    public int getItemPosition( Object object ) {
	    	
	    	// Reporting every page as changed forces the pager to re-add its live pages whenever
	    	// notifyDataSetChanged is called.
	    	return PagerAdapter.POSITION_NONE;
	    }
	    
	    @Override
	    public Fragment getItem( int index ) {
	    	
	        switch( index ) {
	        
	            case 0:
	                return demoListFragment;
	            
	            case 1:
	                return materialListFragment;
	                
	            case 2:
	                return nearbyDemosFragment;
	                
	            default:
	                // Not reached while getCount is 3, because the pager only asks for positions 0
	                // to 2.
	                return null;
	        }
	    }
	}
}
