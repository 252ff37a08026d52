/*
 * Shows one product category as two swipeable tabs: a paged product list with featured products,
 * and a document list. onCreateView builds the tab host, the pager and both child list fragments.
 * onStart then queries the category's featured_products and documents, and each callback stores
 * its result and posts a message to the handler. The handler passes documents and featured
 * products to the child fragments, and when there are no featured products it requests the first
 * products page. Later pages of productsLimit items are requested through the product list's
 * OnLoadMore listener. Tab clicks and page swipes keep the tab host and the pager in step.
 */
package com.syrirel.vsa.android.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.CustomTabFactory;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.util.AppVariantManager;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryListFragment extends Fragment  implements ViewPager.OnPageChangeListener {

	private Context context;
	private TabHost tabHost;
	private ViewPager viewPager;
	private InternalPagerAdapter viewPagerAdapter;
	/**
	 * Holds only the page that arrived most recently, not the whole product list.
	 */
	private List<AnodeObject> productObjectList;
	private List<AnodeObject> documentObjectList;
	private List<AnodeObject> featuredProductObjectList;
	/**
	 * Set in newInstance and read back from the arguments in onCreate.
	 */
	private AnodeObject categoryObject;
	
	private DocumentListFragment documentListFragment;
	private ProductListFragment productListFragment;

	/**
	 * Page size; a page shorter than this marks the end of the products.
	 */
	private Integer productsLimit = 15;
	/**
	 * Offset for the next products query; it is advanced by productsLimit as each request is sent,
	 * giving 0, 15, 30 and so on.
	 */
	private Long productsNextSkip = 0L;
	
	private static final int MSG_UPDATE_DOCUMENT_LIST = 1;
	private static final int MSG_UPDATE_PRODUCT_LIST = 2;	
	/**
	 * Distinguishes the three query callbacks in the handler.
	 */
	private static final int MSG_UPDATE_FEATURED_PRODUCT_LIST = 4;

	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_DOCUMENT_LIST:

				// documentListFragment is created in onCreateView, so the view must exist before
				// the documents arrive.
				documentListFragment.setDocumentObjectList(documentObjectList);
				viewPagerAdapter.notifyDataSetChanged();
				break;
			case MSG_UPDATE_PRODUCT_LIST:
				Log.i(getClass().toString(), "Add Products...");
				// Each message carries its own page, so two pages that arrive close together are
				// both added once.
				productObjectList = (List<AnodeObject>) msg.obj;
				// With a limit of 15, a page of 7 means nothing follows, so the list is told that
				// loading is complete. A full page of 15 leaves loading open, so an exact multiple
				// of 15 needs one more, empty page to finish.
				if (productObjectList.size() < productsLimit) {
					Log.i(getClass().toString(), "Loading Complete");
					productListFragment.LoadingComplete();
				}
				// Appended even after completion is signalled, so the final short page is still
				// shown.
				productListFragment.addProducts(productObjectList);
				viewPagerAdapter.notifyDataSetChanged();
				break;

			case MSG_UPDATE_FEATURED_PRODUCT_LIST:
				Log.i(getClass().toString(), "Add Featured Products...");
				// The first products page is only requested from here when there are no featured
				// products, and only once: a later start finds it requested. Otherwise further
				// pages come only through the OnLoadMore listener.
				if (featuredProductObjectList.size() > 0) {
					productListFragment.setFeaturedProductObjectList(featuredProductObjectList);
					viewPagerAdapter.notifyDataSetChanged();
				} else if (productsNextSkip == 0) {
					loadMoreProducts();
				}
				break;
			}
		}
	};

	public static ProductCategoryListFragment newInstance(AnodeObject categoryObject) {

		ProductCategoryListFragment productCategoryListFragment = new ProductCategoryListFragment();
		productCategoryListFragment.categoryObject = categoryObject;
		// Kept in the arguments too, for a fragment the system recreates.
		Bundle args = new Bundle();
		args.putSerializable("categoryObject", categoryObject);
		productCategoryListFragment.setArguments(args);
		return productCategoryListFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = getActivity();
		// Restores the category from the arguments, which also covers a fragment that the system
		// recreates.
		this.categoryObject = (AnodeObject) getArguments().getSerializable("categoryObject");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout comes from AppVariantManager and must contain internal_pager and the android
		// tabhost, which are looked up below.
		View trackStarLayout = AppVariantManager.getInstance().customTabContent(inflater, container);
		
		// Setup Title
		ActionBar actionBar = getActivity().getActionBar();
		if (categoryObject != null) {
			actionBar.setTitle(this.categoryObject.getString("name"));
		}
		actionBar.setLogo(R.drawable.ic_product_header);
		
		// Initialize View Pager Content
		viewPagerAdapter = new InternalPagerAdapter(getChildFragmentManager());
		viewPager = (ViewPager) trackStarLayout.findViewById(R.id.internal_pager);
		viewPager.setAdapter(viewPagerAdapter);
		// A swipe to another page selects the matching tab through onPageSelected.
		viewPager.setOnPageChangeListener(this);

		// find the Tab Host object from xml
		tabHost = (TabHost) trackStarLayout.findViewById(android.R.id.tabhost);
		// setup must run before tabs are added to a TabHost taken from a layout.
		tabHost.setup();

		// Add Product Tab to Tab Host
		TabHost.TabSpec tabProductContent = tabHost.newTabSpec(context.getResources().getString(R.string.products_tab_label));
		// CustomTabFactory supplies the tab content, while the visible page content comes from the
		// pager.
		tabProductContent.setContent(new CustomTabFactory(context));
		
		// create Layout for Product Tab Indicator
		View productTabView = LayoutInflater.from(this.context).inflate(R.layout.tab_layout, null );
		// set Text to ProductTab
		((TextView)productTabView.findViewById(R.id.textView)).setText(context.getResources().getString(R.string.products_tab_label));

		// Add Product Tab To Indicator's Layout
		tabProductContent.setIndicator(productTabView);
		// add Product Tab Content to Tab Host
		tabHost.addTab(tabProductContent);

		// Add Document Tab to Tab Host
		TabHost.TabSpec tabDocumentSpec = tabHost.newTabSpec(context.getResources().getString(R.string.documents_tab_label));
		tabDocumentSpec.setContent(new CustomTabFactory(context));
		
		// create Layout for Document Tab Indicator		
		View documentTabView = LayoutInflater.from(this.context).inflate(R.layout.tab_layout, null );
		// set Text to DocumentTab
		((TextView)documentTabView.findViewById(R.id.textView)).setText(context.getResources().getString(R.string.documents_tab_label));		
		
		// Add Document Tab To Indicator's Layout
		tabDocumentSpec.setIndicator(documentTabView);
		// add Document Tab Content to Tab Host
		tabHost.addTab(tabDocumentSpec);

		// Scroll View Pager on Tab Clicks
		tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// These listeners replace the tab widget's own click handling, so the tab and the
				// pager are both switched here.
				tabHost.setCurrentTab(0);
				viewPager.setCurrentItem(0, true);
			}
 
		});
		tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTab(1);
				viewPager.setCurrentItem(1, true);
			}
 
		});

		// Restore Selected Tab after device is rotated.
		if (savedInstanceState != null) {
			// The saved index comes from onSaveInstanceState; tabs 0 and 1 match pager pages 0 and
			// 1.
			tabHost.setCurrentTab(savedInstanceState.getInt("tab"));
			viewPager.setCurrentItem(savedInstanceState.getInt("tab"), true);
		}

		// Starts empty; products are added page by page through addProducts from the handler.
		productListFragment = ProductListFragment.newInstance(new ArrayList<AnodeObject>(), 
			new ProductListFragment.OnLoadMoreListener() {

				@Override
				public void OnLoadMore() {
					Log.i(getClass().toString(), "On Load More...");
					loadMoreProducts();
				}
			});

		// The document list heading falls back to Documents when there is no category.
		String documentGroupName = "Documents";
		if (categoryObject != null) {
			documentGroupName = categoryObject.getString("name");
		}
		documentListFragment = DocumentListFragment.newInstance(new ArrayList<AnodeObject>(), documentGroupName);

		return trackStarLayout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so both relation queries are sent again each time the fragment
		// starts.
		loadProductCategory();
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setLogo(R.drawable.ic_product_header);		
	}
	
	private void loadMoreProducts() {
		Log.i(getClass().toString(), "Load More..." + productsNextSkip.toString());
		
		// Queries the category's products relation one page at a time, ordered by product_type
		// descending and then by name.
		AnodeQuery query = categoryObject.getQuery("products", "product");
		query.setOrderBy("product_type DESC, name");
		query.setLimit(productsLimit);
		query.setSkip(productsNextSkip);
		
		// Advanced before the result arrives, so a second call made in the meantime asks for the
		// next page rather than repeating this one.
		productsNextSkip = productsNextSkip + productsLimit;
			
		query.findObjects(new ObjectsResultCallback() {
			
			@Override
			public void done(List<AnodeObject> objects) {
				// The page travels with its message. The handler appends it to the list fragment.
				Message message = Message.obtain();
				message.what = MSG_UPDATE_PRODUCT_LIST;
				message.obj = objects;
				handler.sendMessage(message);
			}
		});
	}

	private void loadProductCategory() {

		Log.i(getClass().toString(), "Load Product Category...");
		// Load featured products for selected category
		AnodeQuery relationQuery = categoryObject.getQuery("featured_products", "product");
		relationQuery.findAllObjects(new ObjectsResultCallback() {
			
			@Override
			public void done(List<AnodeObject> objects) {
				// The handler reads this list without a null check, so each result is stored
				// before the message is posted.
				featuredProductObjectList = objects;
				Message message = Message.obtain();
				message.what = MSG_UPDATE_FEATURED_PRODUCT_LIST;
				handler.sendMessage(message);
			}
		});	
		
		// load the documents for the selected category
		AnodeQuery relationDocumentQuery = categoryObject.getQuery("documents", "document");
		relationDocumentQuery.findAllObjects(new ObjectsResultCallback() {
			
			@Override
			public void done(List<AnodeObject> objects) {
				documentObjectList = objects;
				Message message = Message.obtain();
				message.what = MSG_UPDATE_DOCUMENT_LIST;
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the selected tab so onCreateView can restore it.
		outState.putInt("tab", tabHost.getCurrentTab());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab indicator on the page the user swiped to.
		tabHost.setCurrentTab(position);
	}

	private class InternalPagerAdapter extends FragmentPagerAdapter {

		public InternalPagerAdapter(FragmentManager manager) {

			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				// Returns the same two instances each time; both are created in onCreateView.
				return productListFragment;
			case 1:
				return documentListFragment;
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			return 2;
		}

        @Override
        public int getItemPosition(Object item) {
            // The two known fragments keep fixed positions, so notifyDataSetChanged leaves them in
            // place; any other item is reported as gone.
            if (item.equals(productListFragment)) {
                return 0;
            } else if (item.equals(documentListFragment)) {
                return 1;
            } else {
                return POSITION_NONE;
            }
        }
	}

	public void onDownloadComplete(Intent intent) {
		// Forwards a download-complete intent to the document list, which exists only once
		// onCreateView has run.
		this.documentListFragment.onDownloadComplete(intent);
	}
}
