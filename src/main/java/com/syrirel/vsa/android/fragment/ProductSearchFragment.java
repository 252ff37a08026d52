/*
 * Shows product search results in a list for one of two host activities, chosen at creation by a
 * flag kept in the fragment arguments. startProductSearch runs an AnodeQuery "search" on
 * "/product" with the query text. Its callback refills productObjectList and posts a message to
 * the handler, which hides the progress bar and rebuilds the list adapter through reloadProducts.
 * onResume also rebuilds the adapter from whatever list is held at that time. A tapped row either
 * opens the product's documents in document-search mode or toggles the product's selection in the
 * product-search activity.
 */
package com.syrirel.vsa.android.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.DocumentSearchActivity;
import com.syrirel.vsa.android.activity.ProductSearchActivity;
import com.syrirel.vsa.android.adapter.ProductListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchFragment extends Fragment {

	public Long selectedCompanyId;
	
	private Context context;
	private ListView listView;
	private SearchView searchView;
	private DocumentSearchActivity documentSearchActivity;
	private ProductSearchActivity productSearchActivity;
	private ProgressBar progressBar = null;
	/**
	 * Shared by the search callback, which clears and refills it in place, and by the adapter and
	 * click listener, which read it by row position.
	 */
	private List<AnodeObject> productObjectList = new ArrayList<AnodeObject>();
	private boolean searchingDocuments = false;
	
	/**
	 * The what code the search callback posts; handleMessage reloads the list only for this value.
	 */
	private static final int MSG_UPDATE_PRODUCT_SEARCH = 1;

	/**
	 * Marks the instance as a document search. The context set here is replaced by getActivity()
	 * in onCreateView; the flag is kept in the arguments too, for a fragment the system recreates.
	 */
	public static ProductSearchFragment newInstance(DocumentSearchActivity documentSearchActivity) {
		ProductSearchFragment fragment = new ProductSearchFragment();
		fragment.context = documentSearchActivity;
		fragment.searchingDocuments = true;
		Bundle args = new Bundle();
		args.putBoolean("searchingDocuments", true);
		fragment.setArguments(args);
		return fragment;
	}

	public static ProductSearchFragment newInstance(ProductSearchActivity productSearchActivity) {
		ProductSearchFragment fragment = new ProductSearchFragment();
		fragment.context = productSearchActivity;
		fragment.searchingDocuments = false;
		Bundle args = new Bundle();
		args.putBoolean("searchingDocuments", false);
		fragment.setArguments(args);
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is used without a null check, so the fragment must be created through one
		// of the newInstance methods.
		searchingDocuments = getArguments().getBoolean("searchingDocuments");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		
		context = getActivity();
		// At most one of the two activity fields is set, depending on the host. The click listener
		// in reloadProducts picks one by searchingDocuments, so the flag and the host activity
		// must agree.
		if (context instanceof DocumentSearchActivity) {
			documentSearchActivity = (DocumentSearchActivity) context;
		}
		if (context instanceof ProductSearchActivity) {
			productSearchActivity = (ProductSearchActivity) context;
		}
		
		View rootView = inflater.inflate(R.layout.modal_list, container, false);
		progressBar = (ProgressBar) rootView.findViewById(R.id.modal_list_progress_bar);
		// Stays hidden until startProductSearch shows it; the handler hides it again when results
		// arrive.
		progressBar.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.modal_list_view);
		return rootView;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.product_search, menu);
		// Binds the search view to the host activity's searchable configuration, so a submitted
		// query is delivered to that activity as a search intent.
		SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.product_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.requestFocus();
	}
	
	public void onResume() {
    	super.onResume();
    	reloadProducts();
	}
	
	/**
	 * The lookup is asynchronous. The callback only updates the list and posts a message, and the
	 * handler does the view work on the thread that created it.
	 */
	public void startProductSearch(String query) {
		AnodeQuery anodeQuery = new AnodeQuery("/product");
		progressBar.setVisibility(View.VISIBLE);
		ObjectsResultCallback objectsResultCallback = new ObjectsResultCallback() {
			public void done(List<AnodeObject> objects) {
				// The whole list is replaced by each result set, so products from an earlier query
				// do not linger.
				productObjectList.clear();
				productObjectList.addAll(objects);
				Message message = Message.obtain();
				message.what = MSG_UPDATE_PRODUCT_SEARCH;
				handler.sendMessage(message);
			}
		};
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("query", query));
		anodeQuery.findObjects("search", params, objectsResultCallback);
	}
	
	/**
	 * Builds a fresh adapter over productObjectList on every call, so calling it after a search or
	 * on resume shows the list's current contents.
	 */
	private void reloadProducts() {
		ProductListAdapter productListAdapter = new ProductListAdapter(context, productObjectList);
		productListAdapter.onClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				// The row's ViewHolder carries its position, which indexes productObjectList, the
				// same list the adapter was built over.
				ProductListAdapter.ViewHolder viewHolder = (ProductListAdapter.ViewHolder) view.getTag();
				AnodeObject product = productObjectList.get(viewHolder.position);
				if (searchingDocuments) {
					documentSearchActivity.showProductDocuments(product);
				} else {
					// Toggles the product's selection in the host activity, then redraws the rows
					// so their selected state updates.
					if (productSearchActivity.isProductSelected(product)) {
						productSearchActivity.deselectProduct(product);
					} else {
						productSearchActivity.selectProduct(product);
					}
					productListAdapter.notifyDataSetChanged();
				}
			}
		};
        listView.setAdapter(productListAdapter);
        productListAdapter.notifyDataSetChanged();
	}

	// Refreshes the list on the UI thread once search results arrive
	protected Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// Any message hides the progress bar, whatever its what code.
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			switch (message.what) {
			case MSG_UPDATE_PRODUCT_SEARCH:
				reloadProducts();
				break;
			}
		}
	};

}
