/*
 * Shows the product category hierarchy and swaps it for product search results when a search runs.
 * Both backend queries store their results in a field and send a message to handler, which hides
 * the progress bar and builds the matching adapter. Tapping a category opens a category list
 * through the delegate, and tapping a product opens its detail. clearProductSearchResults resends
 * the categories message to show the stored hierarchy again. The host must be a BaseActivity that
 * implements CatalogNavigationDelegate.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.CatalogNavigationDelegate;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.BaseActivity;
import com.syrirel.vsa.android.adapter.CatalogListAdapter;
import com.syrirel.vsa.android.adapter.ProductListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CatalogListFragment extends Fragment {

	private BaseActivity context;
	private CatalogNavigationDelegate delegate;
	private ListView listView;
	private ProgressBar progressBar = null;
	private List<AnodeObject> catalogObjectList;
	private List<AnodeObject> productObjectList;
	private final static int MSG_UPDATE_CATEGORIES = 1;
	private final static int MSG_UPDATE_PRODUCT_SEARCH = 2;

	public CatalogListFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = (BaseActivity) this.getActivity();
		// Both casts throw ClassCastException unless the host is a BaseActivity implementing
		// CatalogNavigationDelegate.
		this.delegate = (CatalogNavigationDelegate) context;
		// Starts as an empty list, so clearProductSearchResults called before the hierarchy query
		// returns passes an empty list rather than null.
		catalogObjectList = new ArrayList<AnodeObject>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.large_list, container, false);

		progressBar = (ProgressBar) view.findViewById(R.id.large_list_progress_bar);
		listView = (ListView) view.findViewById(R.id.large_list_view);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetched on every start, and the result replaces catalogObjectList.
		AnodeQuery productQuery = new AnodeQuery("/product_category");

		productQuery.findObjects("hierarchy", null, 
				new ObjectsResultCallback() { 
					@Override
					public void done(List<AnodeObject> result) {
						catalogObjectList = result;
						android.os.Message msg = android.os.Message.obtain();
						msg.what = MSG_UPDATE_CATEGORIES;
						handler.sendMessage(msg);

					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setLogo(R.drawable.ic_product_header);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that constructed the fragment. The query callbacks only set a field and send a message, and
	 * this handler does the view work.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden for either message, so both finished searches and cleared searches end the
			// loading state.
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case MSG_UPDATE_CATEGORIES: {
				CatalogListAdapter adapter1 = new CatalogListAdapter(context, catalogObjectList,
						new View.OnClickListener() { 
							@Override
							public void onClick(View v) {     
								CatalogListAdapter.ViewHolder viewHolder = (CatalogListAdapter.ViewHolder) v.getTag();
								// The list is read at click time, so the holder position indexes
								// whatever catalogObjectList holds then.
								AnodeObject product = catalogObjectList.get(viewHolder.position);

								delegate.startProductCategoryListActivity(product);

							}
						});
				listView.setAdapter(adapter1);
				adapter1.notifyDataSetChanged();
				break;
			}
			case MSG_UPDATE_PRODUCT_SEARCH: {

				ProductListAdapter adapter = new ProductListAdapter(context, productObjectList);
				adapter.onClickListener = new View.OnClickListener() { 
					@Override
					public void onClick(View v) {     
						ProductListAdapter.ViewHolder viewHolder = (ProductListAdapter.ViewHolder) v.getTag();
						AnodeObject product = productObjectList.get(viewHolder.position);
						delegate.startProductDetailActivity(product);
					}
				};

				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			}
			}
		}
	};

	/**
	 * The view must exist first, because this shows progressBar directly. The text is sent as the
	 * query parameter of the search call on the product endpoint, and the results replace
	 * productObjectList.
	 */
	public void startProductSearch(String query) {

		AnodeQuery productQuery = new AnodeQuery("/product");

		progressBar.setVisibility(View.VISIBLE);

		ObjectsResultCallback callback =  new ObjectsResultCallback() { 
			@Override
			public void done(List<AnodeObject> result) {
				productObjectList = result;
				android.os.Message msg = android.os.Message.obtain();
				msg.what = MSG_UPDATE_PRODUCT_SEARCH;
				handler.sendMessage(msg);
			}
		};

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("query", query));

		productQuery.findObjects("search", params, callback);

	}
	
	/**
	 * Makes no new query; the last fetched hierarchy is rebuilt into a fresh adapter.
	 */
	public void clearProductSearchResults() {
		android.os.Message msg = android.os.Message.obtain();
		msg.what = MSG_UPDATE_CATEGORIES;
		handler.sendMessage(msg);
	}	
}
