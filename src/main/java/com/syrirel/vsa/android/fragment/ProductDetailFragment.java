/*
 * Shows one product on three swipeable pages (about, documents, related products) in a ViewPager,
 * kept in step with a TabHost whose tabs mirror the pages. onCreateView builds the pager and tabs,
 * creates the three child fragments and then starts two queries on the product. Each query
 * callback refills a shared list and posts a message, and the handler pushes that list into the
 * documents or related-products fragment and refreshes the pager. A tab click moves the pager and
 * a swipe moves the tab. The current tab is saved under "tab" and restored when the view is
 * rebuilt.
 */
package com.syrirel.vsa.android.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.CustomTabFactory;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.util.AppVariantManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The product detail page.
 */
public class ProductDetailFragment extends Fragment implements ViewPager.OnPageChangeListener
{
	/**
	 * Message codes telling the handler which of the two query results has arrived.
	 */
	private static final int MSG_UPDATE_DOCUMENT_LIST = 1;
	private static final int MSG_UPDATE_RELATED_PRODUCTS_LIST = 2;

	private Context context;
	private TabHost tabHost;
	private ViewPager viewPager;
	private InternalPagerAdapter viewPagerAdapter;
	
	private ProductAboutFragment productAboutFragment;
	private DocumentListFragment documentListFragment;
	private ProductListFragment relatedProductsListFragment;
	
	public AnodeObject product;	
	
	/**
	 * Written by the query callbacks and read by the handler; each callback clears its list before
	 * copying results in, so a repeated query replaces rather than appends.
	 */
	public List<AnodeObject> documentObjectList = new ArrayList<AnodeObject>();
	public List<AnodeObject> relatedProductsObjectList = new ArrayList<AnodeObject>();
	
	/**
	 * A Handler built with no Looper is bound to the looper of the thread that creates the
	 * fragment, so the child fragments are updated there rather than inside the query callbacks.
	 */
	protected Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_UPDATE_DOCUMENT_LIST:
				documentListFragment.setDocumentObjectList(documentObjectList);
				viewPagerAdapter.notifyDataSetChanged();
				break;
			case MSG_UPDATE_RELATED_PRODUCTS_LIST:
				// addProducts appends, but the related-products fragment made in onCreateView
				// starts empty, so after one query it holds just that query's result.
				relatedProductsListFragment.addProducts(relatedProductsObjectList);
				viewPagerAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * The product is kept in a field and in the arguments bundle, from which onCreate reads it
	 * back, so a fragment the system recreates has it before onCreateView and onResume use it.
	 */
	public static ProductDetailFragment newInstance(AnodeObject product)
	{
		ProductDetailFragment fragment = new ProductDetailFragment();
		fragment.product = product;
		Bundle args = new Bundle();
		args.putSerializable("product", product);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		// Reading the product back from the arguments covers a fragment recreated by the system,
		// whose product field starts out null.
		product = (AnodeObject) getArguments().getSerializable("product");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		// The layout comes from AppVariantManager and must contain both R.id.internal_pager and
		// android.R.id.tabhost, which are looked up below.
		View view = AppVariantManager.getInstance().customTabContent(inflater, container);
		
		ActionBar actionBar = getActivity().getActionBar();
		
		actionBar.setTitle(product.getString("name"));
		actionBar.setLogo(R.drawable.ic_product_header);
		
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		viewPagerAdapter = new InternalPagerAdapter(getChildFragmentManager());
	    
	    viewPager = (ViewPager) view.findViewById(R.id.internal_pager);
	    
	    // There are only three pages, so a limit of 3 keeps every page alive and swiping never
	    // destroys one.
	    viewPager.setOffscreenPageLimit(3);
	    
	    viewPager.setAdapter(viewPagerAdapter);
	    
	    viewPager.setOnPageChangeListener(this);
        
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        
        // A TabHost found by id rather than supplied by a TabActivity must have setup() called
        // before any addTab.
        tabHost.setup();
        
        // Each of the three tabs uses its localized label both as its tag and as the text of a
        // custom indicator view, which must contain R.id.textView.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(context.getResources().getString(R.string.about_tab_label));
        
        tabSpec.setContent(new CustomTabFactory(context));
        
        View customTabView = AppVariantManager.getInstance().customTabView(inflater, context);
        
        TextView titleTextView = (TextView)customTabView.findViewById(R.id.textView);
        
        titleTextView.setText(context.getResources().getString(R.string.about_tab_label));
        
        tabSpec.setIndicator(customTabView);
        
        tabHost.addTab(tabSpec);
        
        tabSpec = tabHost.newTabSpec(context.getResources().getString(R.string.documents_tab_label));
        
        tabSpec.setContent(new CustomTabFactory(context));
        
        customTabView = AppVariantManager.getInstance().customTabView(inflater, context);
        
        titleTextView = (TextView)customTabView.findViewById(R.id.textView);
        
        titleTextView.setText(context.getResources().getString(R.string.documents_tab_label));
        
        tabSpec.setIndicator(customTabView);
         
        tabHost.addTab(tabSpec);
        
        tabSpec = tabHost.newTabSpec(context.getResources().getString(R.string.related_tab_label));
        
        tabSpec.setContent(new CustomTabFactory(context));
        
        customTabView = AppVariantManager.getInstance().customTabView(inflater, context);
        
        titleTextView = (TextView)customTabView.findViewById(R.id.textView);
        
        titleTextView.setText(context.getResources().getString(R.string.related_tab_label));
        
        tabSpec.setIndicator(customTabView);
         
        tabHost.addTab(tabSpec);
        
        // These listeners replace the tab widget's own click handling, so a click moves both the
        // tab and the pager; indexes 0, 1 and 2 match the adapter's page positions.
        tabHost.getTabWidget().getChildAt(0).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    tabHost.setCurrentTab(0);
                    viewPager.setCurrentItem(0, true);
                }
            }
        );
        
        tabHost.getTabWidget().getChildAt(1).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    tabHost.setCurrentTab(1);
                    viewPager.setCurrentItem(1, true);
                }
            }
        );
        
        tabHost.getTabWidget().getChildAt(2).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    tabHost.setCurrentTab(2);
                    viewPager.setCurrentItem(2, true);
                }
            }
        );
	    
	    // A non-null bundle means the view is being rebuilt, and "tab" was written by
	    // onSaveInstanceState.
	    if(bundle != null)
	    {
	    	tabHost.setCurrentTab(bundle.getInt("tab"));
	    	viewPager.setCurrentItem(bundle.getInt("tab"), true);
	    }
	    
	    // getItem returns these fields, and the pager asks for pages only once it lays out, after
	    // onCreateView returns. Creating them before the queries also means the handler never
	    // finds them null.
	    productAboutFragment = ProductAboutFragment.newInstance(product);
	    documentListFragment = DocumentListFragment.newInstance(new ArrayList<AnodeObject>(), product.getString("name"));
	    relatedProductsListFragment = ProductListFragment.newInstance(new ArrayList<AnodeObject>());
	    
	    // Fetches the product's "documents" as "document" objects; the result reaches the
	    // documents page only through the MSG_UPDATE_DOCUMENT_LIST message.
	    product.getQuery("documents", "document").findAllObjects(new ObjectsResultCallback()
		{			
			@Override
			public void done(List<AnodeObject> objects)
			{
				documentObjectList.clear();
				documentObjectList.addAll(objects);
				
				Message msg = Message.obtain();
				
				msg.what = MSG_UPDATE_DOCUMENT_LIST;
				
				handler.sendMessage(msg);
			}
		});
	    
	    product.getQuery("related_products", "product").findAllObjects(new ObjectsResultCallback()
		{			
			@Override
			public void done(List<AnodeObject> objects)
			{
				relatedProductsObjectList.clear();
				relatedProductsObjectList.addAll(objects);
				
				Message msg = Message.obtain();
				
				msg.what = MSG_UPDATE_RELATED_PRODUCTS_LIST;
				
				handler.sendMessage(msg);
			}
		});
	    
	    return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Reapplied on every resume because the action bar belongs to the activity and other
		// screens may change it.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(product.getString("name"));
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Stores the tab index; onCreateView reads it back to select the same tab and page.
		outState.putInt("tab", tabHost.getCurrentTab());
	}
	
	/**
	 * Maps pager positions 0, 1 and 2 to the about, documents and related-products fragments.
	 */
	private class InternalPagerAdapter extends FragmentPagerAdapter
	{
        public InternalPagerAdapter(FragmentManager fm)
        {
			super(fm);
		}

		@Override
        public Fragment getItem(int i)
		{            
            switch(i)
            {
                case 0:
                {                    
                	return productAboutFragment;
                }
                case 1:
                {
                	return documentListFragment;
                }
                case 2:
                {
                	return relatedProductsListFragment;
                }
            }
            
            // Not reached for positions below getCount.
            return null;
        }

        @Override
        public int getCount()
        {
            return 3;
        }
    }
	
	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{	
	}

	@Override
	public void onPageSelected(int position)
	{
		// Keeps the tab in step when the user swipes instead of tapping a tab.
		tabHost.setCurrentTab(position);
	}

	public void onDownloadComplete(Intent intent)
	{
		// Relies on onCreateView having created documentListFragment.
		documentListFragment.onDownloadComplete(intent);
	}
}
