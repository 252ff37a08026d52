/*
 * Loads every "opportunity" object, most recently updated first, each time the fragment resumes.
 * The results are shown in a list whose rows open the editor in SalesOpportunitiesActivity. The
 * query callback refills salesOpportunitiesList and posts a message. The handler then hides the
 * progress bar, binds a new adapter, and shows an empty-state header only when the list is empty.
 * onCreateView must run before the first result arrives, because handler uses listView and the
 * header view created there.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.SalesOpportunitiesActivity;
import com.syrirel.vsa.android.adapter.SalesOpportunitiesListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SalesOpportunitiesListFragment extends Fragment {

	private SalesOpportunitiesActivity context;

	/**
	 * The only message code that handler acts on; it is the signal to rebuild the list.
	 */
	private static final int MSG_UPDATE_SALES_OPPORTUNITIES = 1;
			
	private ProgressBar progressBar = null;
	private ListView listView;
	
	/**
	 * Inflated once and reused, so the header check in handler always adds or removes the same
	 * view object.
	 */
	private View noOpportunitiesMessageLayout;
	
	private List<AnodeObject> salesOpportunitiesList = new ArrayList<AnodeObject>();
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate(savedInstanceState);
		
		// The cast only succeeds when the host is a SalesOpportunitiesActivity.
		context = (SalesOpportunitiesActivity) this.getActivity();
	}	
	
	@Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        
    	super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.follow_ups_list, menu);
    	
    	this.context.setTitle( R.string.register_opportunity);
    }	
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		
		View view = inflater.inflate( R.layout.large_list, container, false );
		
		this.setHasOptionsMenu( true );
		
		this.progressBar = (ProgressBar) view.findViewById( R.id.large_list_progress_bar );
		this.listView = (ListView) view.findViewById( R.id.large_list_view );
		
		// Inflated with no parent, because it becomes a list header only when the list is empty.
		this.noOpportunitiesMessageLayout = View.inflate( this.context, R.layout.no_opportunities_message, null );
			
		return view;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		AnodeQuery query = new AnodeQuery( "opportunity" );
		// The results arrive in descending updated_at order, so the row order follows the query
		// and is not sorted again here.
		query.setOrderBy( "updated_at" );
		query.setOrderDirection( AnodeQuery.OrderDirection.DECENDING );

		ObjectsResultCallback followUpsCallback = new ObjectsResultCallback() {
			
			@Override
			public void done( List<AnodeObject> objects ) {
				
				// Clearing first replaces the previous resume's results instead of appending to
				// them.
				salesOpportunitiesList.clear();
				salesOpportunitiesList.addAll( objects );
				
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_SALES_OPPORTUNITIES;
				
				// Views are changed only in handleMessage, not here in the callback.
				handler.sendMessage( msg );
			}
		};
		
		query.findAllObjects( followUpsCallback );
	}
	
	//----------------------------------------------------------------
	// Handle the refresh that happens by reloading the opportunities
	
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			
			switch ( msg.what ) {
			
				case MSG_UPDATE_SALES_OPPORTUNITIES:
					
					// Guards against result messages that arrive when no view has been created.
					if ( progressBar != null ) {
						progressBar.setVisibility( View.GONE );
					}
					
					// A fresh adapter is built for each result. The click listener reads the list
					// by the ViewHolder's position at tap time.
					SalesOpportunitiesListAdapter adapter = new SalesOpportunitiesListAdapter( context, salesOpportunitiesList , new View.OnClickListener() {
						
						@Override
						public void onClick( View view ) {

							SalesOpportunitiesListAdapter.ViewHolder viewHolder = (SalesOpportunitiesListAdapter.ViewHolder) view.getTag();

							AnodeObject opportunityObject = salesOpportunitiesList.get( viewHolder.position );
							
							context.showEditSalesOpportunity( opportunityObject );
						}
					});
					
					adapter.listItemLayoutResourceId = R.layout.sales_opportunity_list_item;
					
					// The header is shown only when there are no opportunities, and added only
					// once across resumes. Header changes come before setAdapter because ListView
					// wraps the adapter with its headers when the adapter is set.
					if ( salesOpportunitiesList.size() > 0 ) {
						listView.removeHeaderView( noOpportunitiesMessageLayout );
					} else if ( listView.getHeaderViewsCount() == 0 ) {
						listView.addHeaderView( noOpportunitiesMessageLayout );
					}
					
					listView.setAdapter( adapter );
					adapter.notifyDataSetChanged();
					
					break;
					
				default:
					break;
			}
		};
	};
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		
		switch ( item.getItemId() ) {
		   
			case R.id.add_follow_up: 
				
				// The activity opens an empty opportunity form; the list refreshes on the next
				// resume.
				this.context.showNewSalesOpportunity();
				
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}	
}
