/*
 * Shows one news item as a list: its HTML description sits in a WebView header, related documents
 * and products fill a sectioned adapter below it, and an optional footer button opens a promotion
 * link. newInstance stores the item and two empty lists in the arguments, and onCreate reads them
 * back. onStart loads the HTML and starts two asynchronous queries. Each query callback replaces
 * its list and posts a message to the handler, which rebuilds the whole adapter through
 * reloadNewsItem. The options menu's email entry hands the item to the host activity.
 */
package com.syrirel.vsa.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeUser;
import com.solvera.anode.CompletionCallback;
import com.solvera.anode.JsonResponse;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.CatalogNavigationDelegate;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.BaseNavigationActivity;
import com.syrirel.vsa.android.adapter.DocumentListAdapter;
import com.syrirel.vsa.android.adapter.ProductListAdapter;
import com.syrirel.vsa.android.adapter.SectionedListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailFragment extends Fragment
{
	
	// Static Variables
	private final static int MSG_UPDATE_RELATED_DOCUMENTS = 1;
	private final static int MSG_UPDATE_RELATED_PRODUCTS = 2;

	// Local Variables
	private Context context;
	private CatalogNavigationDelegate navigationDelegate;
	private ProgressBar progressBar;
	private ListView listView;
	private WebView descriptionView;
	
	/**
	 * Must be non-null: onCreateView, onStart and openPromotionUrl all read fields from it without
	 * checking.
	 */
	private AnodeObject newsItem;
	private List<AnodeObject> productObjectList;
	private List<AnodeObject> documentObjectList;
	
	// Related Documents, Related Products
	private SectionedListAdapter relatedItemsSectionedListAdapter;
	
	// Handler
	protected Handler handler = new Handler() {
		
		// Built with the no-argument constructor, so messages run on the looper of the thread that
		// created the fragment; the query callbacks post here rather than touching views
		// themselves.
		@Override
		public void handleMessage(Message msg) {
			
			if(progressBar != null) { progressBar.setVisibility(View.GONE); }
			
			switch (msg.what) {
				case MSG_UPDATE_RELATED_DOCUMENTS:
				case MSG_UPDATE_RELATED_PRODUCTS:
					reloadNewsItem();
					break;
			}
		}
		
	};
	
	// Factory Method
	public static NewsDetailFragment newInstance(AnodeObject newsItem) {
		
		// Create a Detail Fragment
		NewsDetailFragment f = new NewsDetailFragment();
		// The two empty lists let reloadNewsItem call size() before either query returns. The
		// setters skip the rebuild here because a new fragment is not resumed yet. The arguments
		// hold the same values for a fragment the system recreates.
		f.newsItem = newsItem;
		f.setProductObjectList(new ArrayList<AnodeObject>());
		f.setDocumentObjectList(new ArrayList<AnodeObject>());
		Bundle args = new Bundle();
		args.putSerializable("newsItem", newsItem);
		args.putSerializable("productObjectList", (ArrayList<AnodeObject>) f.productObjectList);
		args.putSerializable("documentObjectList", (ArrayList<AnodeObject>) f.documentObjectList);
		f.setArguments(args);
		
		return f;
	}
	
	// Getters, Setters
	public List<AnodeObject> getProductObjectList() {
		return productObjectList;
	}
	/**
	 * When the fragment is not resumed, the list is only stored; the next reloadNewsItem call,
	 * such as the one at the end of onStart, picks it up.
	 */
	public void setProductObjectList(List<AnodeObject> productObjectList) {
		this.productObjectList = productObjectList;
		
		if (this.isResumed()) {
			reloadNewsItem();
		}
	}
	public List<AnodeObject> getDocumentObjectList() {
		return documentObjectList;
	}
	public void setDocumentObjectList(List<AnodeObject> documentObjectList) {
		this.documentObjectList = documentObjectList;
		
		if (this.isResumed()) {
			reloadNewsItem();
		}
	}
	
	// Lifecycle Methods
	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read back what newInstance handed over
		newsItem = (AnodeObject) getArguments().getSerializable("newsItem");
		// The query callbacks assign only the fields and never the arguments, so a recreated
		// fragment starts again from the empty lists and waits for onStart's queries.
		productObjectList = (List<AnodeObject>) getArguments().getSerializable("productObjectList");
		documentObjectList = (List<AnodeObject>) getArguments().getSerializable("documentObjectList");
		
		// Grab Context Reference
		context = getActivity();

		// Grab Navigation Delegate
		navigationDelegate = (CatalogNavigationDelegate) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		// Notify Fragment Container
		this.setHasOptionsMenu(true);
		
		// Inflate Layout
		View view = inflater.inflate(R.layout.large_list, parent, false);
		
		// Grab Widget References
		progressBar = (ProgressBar) view.findViewById(R.id.large_list_progress_bar);
		listView = (ListView) view.findViewById(R.id.large_list_view);
		
		// Add Web View 
		View webViewHeader = View.inflate(context, R.layout.description_web_view, null);
		descriptionView = (WebView) webViewHeader.findViewById(R.id.description_webview);
		
		// The transparent background lets the list's own background show through behind the HTML.
		descriptionView.setBackgroundColor(Color.TRANSPARENT);

		// The header is added before any adapter is set; each later setAdapter call in
		// reloadNewsItem keeps it above the sections.
		listView.addHeaderView(webViewHeader);
		
		// If there's a URL, add the viewPromoButton
		if(newsItem.getString("carrot_program_url") != null){
			
			// Reached only when the item has a non-null carrot_program_url, so items without one
			// get no footer button.
			Button viewPromoButton = new Button(context);
			viewPromoButton.setText("View Promotion");
			
			listView.addFooterView(viewPromoButton);
			
			viewPromoButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openPromotionUrl();
				}
			});
		}
		
		
		return view; 
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);
		
		// Inflate the menu from XML
	    inflater.inflate(R.menu.news_detail, menu);
	}

	@Override
	public void onStart() {
		// Every start reloads the description and reruns both queries, so returning to this
		// fragment refreshes the related items.
		super.onStart();
		
		// Load Web View HTML
		descriptionView.loadDataWithBaseURL(null, newsItem.getString("description"), "text/html", "UTF-8", null);
		
		// Find Related Documents
		newsItem.getQuery("documents", "document").findAllObjects(new ObjectsResultCallback() {
			
			@Override
			public void done(List<AnodeObject> objects) {
				
				// Update UI
				NewsDetailFragment.this.documentObjectList = objects;
				// The callback does no view work itself; it swaps the field and leaves the rebuild
				// to the handler.
				Message msg1 = Message.obtain();
	        	msg1.what = MSG_UPDATE_RELATED_DOCUMENTS;
	        	handler.sendMessage(msg1);
			}
		});
		
		// Find Related Products
		newsItem.getQuery("products", "product").findAllObjects(new ObjectsResultCallback() {
			
			@Override
			public void done(List<AnodeObject> objects) {
				
				// Update UI
				NewsDetailFragment.this.productObjectList = objects;
				Message msg2 = Message.obtain();
	        	msg2.what = MSG_UPDATE_RELATED_PRODUCTS;
	        	handler.sendMessage(msg2);
			}
		});
		
		// Builds the list at once from whatever lists are held (both empty on a first start),
		// which also hides the progress bar before either query has replied.
		reloadNewsItem();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.email:
			
			// The host must be a BaseNavigationActivity for the email action to work.
			BaseNavigationActivity activity = (BaseNavigationActivity) this.getActivity();
			
			activity.emailNewsItem(newsItem);
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	// Data Source Methods
	private void reloadNewsItem() {
		
		// ListView Adapter
		List<SectionedListAdapter.ListSection> dataSourceList = new ArrayList<SectionedListAdapter.ListSection>();
		
		// Empty lists add no section. If both lists are empty, the adapter has no sections, and
		// only the description header and any promotion footer show.
		if(documentObjectList.size() > 0){
			
			// The listener captures this exact list, so a tap indexes the list that built the
			// adapter even after a callback replaces the field.
			final List<AnodeObject> finalDocumentList = documentObjectList;
			DocumentListAdapter dla = new DocumentListAdapter(context, R.layout.document_list_item, finalDocumentList);
			
			dla.onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// The adapter stores each row's index in its tag's ViewHolder, and that index
					// maps the tapped row back into the captured list.
					DocumentListAdapter.ViewHolder holder = (DocumentListAdapter.ViewHolder) view.getTag();
					AnodeObject document = finalDocumentList.get(holder.position);
					
					navigationDelegate.startDocumentViewerActivity(document, "");
				}
			};
			
			dataSourceList.add(new SectionedListAdapter.ListSection(context.getResources().getString(R.string.related_documents), dla));
		}
		
		if(productObjectList.size() > 0){
			
			final List<AnodeObject> finalProductList = productObjectList;
			// Sections appear in the order they are added: documents first, then products.
			ProductListAdapter pla = new ProductListAdapter(context, finalProductList);
			
			pla.onClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					ProductListAdapter.ViewHolder holder = (ProductListAdapter.ViewHolder) view.getTag();
					AnodeObject product = finalProductList.get(holder.position);
					
					navigationDelegate.startProductDetailActivity(product);
				}
			};
		
			dataSourceList.add(new SectionedListAdapter.ListSection(context.getResources().getString(R.string.related_products), pla));
		}

		// Reload UI
		relatedItemsSectionedListAdapter = new SectionedListAdapter(context, dataSourceList);
		listView.setAdapter(relatedItemsSectionedListAdapter);
		relatedItemsSectionedListAdapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
	}
	
	
	// Extras Button Delegate Methods
	private void openPromotionUrl(){
		
		// Read into a final local so the token callback can build the link after this method has
		// returned.
		final String baseUrl = newsItem.getString("carrot_program_url");
		
		// Generate token
		AnodeUser currentUser = AnodeUser.getCurrentUser();
		
		// Asks the server for a new token on each tap; the link is opened only from inside the
		// callback.
		currentUser.callMethod("generate_token", null, new CompletionCallback() {
			
			@Override
			public void done(Object response) {
				
				try{

					// A failed cast or a missing "token" key falls into the catch, is logged, and no
					// browser is opened.
					String jsonResponse = ((JsonResponse)response).getJSONObject().getString("token");
					
					// A base URL B and a token T give the link "B?fluke_token=T".
					String fullUrlPlusToken = baseUrl + "?fluke_token=" + jsonResponse;
					
					Intent action = new Intent(Intent.ACTION_VIEW);
					action.setData(Uri.parse(fullUrlPlusToken));
					startActivity(action);
				}
				catch(Exception e){
					Log.e("NewsDetailFragment", "NewsDetailFragment.openPromotionUrl()", e);
				}
			}
		});
	}
}
