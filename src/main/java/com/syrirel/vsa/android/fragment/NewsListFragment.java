/*
 * Lists news updates and routes each tap to the right screen. onStart queries every "/update"
 * object ordered by name. Its callback stores the results and posts a message, and the handler
 * builds a NewsListAdapter with a shared click listener and sets it on the list. A tap on a
 * "launch" update fetches the related product by id and opens product detail with the update's
 * description. Any other update opens news detail in the host NewsListActivity.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectResultCallback;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.NewsListActivity;
import com.syrirel.vsa.android.adapter.NewsListAdapter;

import java.util.List;

public class NewsListFragment extends Fragment
{
	// Static Variables
	private final static int MSG_UPDATE_NEWS_ITEMS = 1;

	// Local Variables
	private NewsListActivity context;
	private ProgressBar progressBar = null;
	private ListView listView;
	
	private List<AnodeObject> newsObjectList;
	
	// Handler
	protected Handler handler = new Handler() {
		
		// Runs on the looper of the thread that created the fragment, so the adapter is built
		// there rather than in the query callback.
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case MSG_UPDATE_NEWS_ITEMS:
					
					if (progressBar != null ) { progressBar.setVisibility(View.GONE); }
					
					// Any throwable while building or setting the adapter is logged, and the list
					// is left as it was.
					try {
						NewsListAdapter newsListAdapter = new NewsListAdapter(context, newsObjectList, new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {

								NewsListAdapter.ViewHolder holder = (NewsListAdapter.ViewHolder)view.getTag();

								// Reads the field at tap time, so it indexes the list stored by
								// the latest query reply.
								final AnodeObject newsItem = newsObjectList.get(holder.position);
								
								if(newsItem.getString("update_type").equals("launch")){
								
									// Get the Product
									AnodeQuery productQuery = new AnodeQuery("/product");								
									// For a launch update, related_id holds the product's id; the
									// product screen opens only once the lookup replies.
									productQuery.findObjectById(newsItem.getLong("related_id"), new ObjectResultCallback() {
										@Override
										public void done(AnodeObject product) {
											context.startProductDetailActivity(product, newsItem.getString("description"));
										}
									});
								}
								else{
							
									context.showNewsDetail(newsItem);
								}
							};
						});
	
						listView.setAdapter(newsListAdapter);
						newsListAdapter.notifyDataSetChanged();
					} catch (Throwable t) {
						Log.e("NewsListFragment", "NewsListFragment.handler.handleMessage()", t);
					}
					
					break;
			}
		}
	};

	// Lifecycle Methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cache Activity Reference
		context = (NewsListActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		// Inflate Layout
		View view = inflater.inflate(R.layout.large_list, parent, false);
		
		// Grab Widget References
		progressBar = (ProgressBar) view.findViewById(R.id.large_list_progress_bar);
		listView = (ListView) view.findViewById(R.id.large_list_view);

		return view; 
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Build a Query
		AnodeQuery query = new AnodeQuery("/update");
		
		// Order Results
		query.setOrderBy("name");
		
		// The query reruns on every start, so the list is rebuilt each time the fragment becomes
		// visible.
		query.findAllObjects(new ObjectsResultCallback() {
			
			@Override
			public void done(List<AnodeObject> objects) {
				newsObjectList = objects;
				
				Message msg = Message.obtain();
	        	msg.what = MSG_UPDATE_NEWS_ITEMS;
				handler.sendMessage(msg);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Set on every resume so the platform action bar shows this screen's logo whenever the
		// fragment returns.
		getActivity().getActionBar().setLogo(R.drawable.ic_whats_new_header);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
