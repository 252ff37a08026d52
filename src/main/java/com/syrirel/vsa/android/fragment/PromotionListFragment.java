/*
 * Shows promotions in two tabbed lists, customers for non-confidential promotions and spiffs for
 * confidential ones, each on a page of an internal ViewPager. On each resume, two AnodeQuery
 * lookups on "/promotion", ordered by updated_at and filtered on the confidential flag, start one
 * after the other and may finish in either order. Each callback stores its results and posts its
 * own message code to the handler, which builds a new adapter for the matching list. The tab host
 * and the pager are kept in step both ways, and the selected tab index is saved and restored
 * across recreation. Tapping a row passes the promotion to the host activity's detail view.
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
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodePredicate;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.CustomTabFactory;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.PromotionListActivity;
import com.syrirel.vsa.android.adapter.PromotionListAdapter;
import com.syrirel.vsa.android.util.AppVariantManager;

import java.util.List;

public class PromotionListFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Message codes that tell the handler which list's results have arrived.
     */
    private static final int MSG_UPDATE_CUSTOMER_LIST = 1;
    private static final int MSG_UPDATE_SPIFFS_LIST = 2;

	private AnodeObject categoryObject;
	/**
	 * The host activity, cast in onCreate, so the fragment must be hosted by a
	 * PromotionListActivity or the cast fails.
	 */
	private PromotionListActivity context;
	private ProgressBar progressBar;
    private ListView customerListView;
    private PromotionListAdapter customerListAdapter;
    private ListView spiffsListView;
    private PromotionListAdapter spiffsListAdapter;
    private TabHost tabHost;
    private ViewPager viewPager;

	/**
	 * Each list is replaced whole by its query callback and read by the handler and the row click
	 * listeners; both are null until their first results arrive.
	 */
	private List<AnodeObject> customerObjectList;
	private List<AnodeObject> spiffsObjectList;

	public AnodeObject getObject() {
		return categoryObject;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        context = (PromotionListActivity) getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.promotion_list_fragment, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.large_list_progress_bar);
		// Any exception or error while setting up the tabs and the pager is logged, not thrown,
		// and the inflated view is returned anyway.
		try {
	        AppVariantManager.getInstance().applyCustomTabContent(view);
	        getActivity().getActionBar().setLogo(R.drawable.ic_promo);

	        InternalPagerAdapter internalPagerAdapter = new InternalPagerAdapter();
	        viewPager = (ViewPager) view.findViewById(R.id.internal_pager);
	        viewPager.setAdapter(internalPagerAdapter);
	        // Page swipes reach onPageSelected, which moves the tab host to the same index.
	        viewPager.setOnPageChangeListener(this);

	        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
	        tabHost.setup();

	        TabHost.TabSpec customerSpec = tabHost.newTabSpec(context.getResources().getString(R.string.customer_tab_label));
	        customerSpec.setContent(new CustomTabFactory(context));
	        View customerTab = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
	        ((TextView) customerTab.findViewById(R.id.textView)).setText(context.getResources().getString(R.string.customer_tab_label));
	        customerSpec.setIndicator(customerTab);
			tabHost.addTab(customerSpec);

	        TabHost.TabSpec spiffSpec = tabHost.newTabSpec(context.getResources().getString(R.string.spiffs_tab_label));
	        spiffSpec.setContent(new CustomTabFactory(context));
	        View spiffTab = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
	        ((TextView) spiffTab.findViewById(R.id.textView)).setText(context.getResources().getString(R.string.spiffs_tab_label));
	        spiffSpec.setIndicator(spiffTab);
			tabHost.addTab(spiffSpec);

			// Tab clicks are handled here so the pager moves along with the tab. Child 0 is the
			// customer tab and child 1 the spiffs tab, in the order they were added.
			tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tabHost.setCurrentTab(0);
					viewPager.setCurrentItem(0, true);
				}
			});
			tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tabHost.setCurrentTab(1);
					viewPager.setCurrentItem(1, true);
				}
			});
			// Restores the tab saved by onSaveInstanceState to both the tab host and the pager, so
			// both start on the same page.
			if (savedInstanceState != null) {
				tabHost.setCurrentTab(savedInstanceState.getInt("tab"));
				viewPager.setCurrentItem(savedInstanceState.getInt("tab"), true);
			}

	        customerListView = (ListView) view.findViewById(R.id.customer_list_view);
	        spiffsListView = (ListView) view.findViewById(R.id.spiffs_list_view);

        } catch (Throwable t) {
        	Log.e("PromotionListFragment", "PromotionListFragment.onCreateView()", t);
		}
		return view;
	}

	/**
	 * Both queries read "/promotion" ordered by updated_at and differ only in the confidential
	 * predicate. False feeds the customer list and true feeds the spiffs list.
	 */
	private void reloadPromotions() {
        AnodeQuery customerQuery = new AnodeQuery("/promotion");
        customerQuery.setOrderBy("updated_at");
        ObjectsResultCallback customerResultCallback = new ObjectsResultCallback() {
            public void done(List<AnodeObject> objects) {
                // The field is reassigned, not filled in place. The click listener built later
                // reads this field, so taps follow whatever the latest query returned.
                customerObjectList = objects;
                Message message = Message.obtain();
                message.what = MSG_UPDATE_CUSTOMER_LIST;
                handler.sendMessage(message);
            }
        };
        customerQuery.findObjects(new AnodePredicate("confidential", AnodePredicate.Operator.EQUAL, false), customerResultCallback);

        AnodeQuery spiffQuery = new AnodeQuery("/promotion");
        spiffQuery.setOrderBy("updated_at");
        ObjectsResultCallback spiffResultCallback = new ObjectsResultCallback() {
            public void done(List<AnodeObject> objects) {
            	spiffsObjectList = objects;
                Message message = Message.obtain();
                message.what = MSG_UPDATE_SPIFFS_LIST;
                handler.sendMessage(message);
            }
        };
        spiffQuery.findObjects(new AnodePredicate("confidential", AnodePredicate.Operator.EQUAL, true), spiffResultCallback);
	}

	public void onResume() {
    	super.onResume();
        // Sets the header logo on every resume, replacing the one set in onCreateView, then
        // refetches both lists.
        getActivity().getActionBar().setLogo(R.drawable.ic_promo_header);
        reloadPromotions();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Read back in onCreateView to restore the same tab and pager page.
	    savedInstanceState.putInt("tab", tabHost.getCurrentTab());
	}

    /**
     * Serves the two list layouts already present in the fragment's layout instead of inflating
     * pages: position 0 returns the customer list layout and position 1 the spiffs list layout,
     * both looked up in the pager's view. Any other position looks up resource id 0, but getCount
     * of 2 limits positions to 0 and 1.
     */
    private class InternalPagerAdapter extends PagerAdapter {

        public Object instantiateItem(View collection, int position) {

            int resourceId = 0;
            switch (position) {
                case 0:
                	resourceId = R.id.customer_list_layout;
                    break;

                case 1:
                    resourceId = R.id.spiffs_list_layout;
                    break;

                default:
                    break;
            }
            return collection.findViewById(resourceId);
        }

        public int getCount() {
            return 2;
        }

        /**
         * Pages are the very views returned by instantiateItem, so an identity comparison matches
         * a page to its object.
         */
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Keeps the tab highlight on the page swiped to: pos is 0 for customers and 1 for spiffs.
	 */
	public void onPageSelected(int pos) {
		tabHost.setCurrentTab(pos);
	}

	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Runs on the looper of the thread that created the fragment, so the list views and adapters
	 * are only touched there. Each message code rebuilds only its own list.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			switch (message.what) {
			case MSG_UPDATE_CUSTOMER_LIST:
				// A new adapter is built for each result set. Its click listener reads
				// customerObjectList at the row's position, so a tap picks from the latest
				// results.
				customerListAdapter = new PromotionListAdapter(context, customerObjectList, new View.OnClickListener() {
					public void onClick(View view) {
						PromotionListAdapter.ViewHolder viewHolder = (PromotionListAdapter.ViewHolder) view.getTag();
						AnodeObject promotion = customerObjectList.get(viewHolder.position);
			            context.showPromotionDetail(promotion);
					}
				});
		        customerListView.setAdapter(customerListAdapter);
		        customerListAdapter.notifyDataSetChanged();
		        break;
			case MSG_UPDATE_SPIFFS_LIST:
				// Same steps as the customer branch, but over the confidential results.
				spiffsListAdapter = new PromotionListAdapter(context, spiffsObjectList, new View.OnClickListener() {
					public void onClick(View view) {
						PromotionListAdapter.ViewHolder viewHolder = (PromotionListAdapter.ViewHolder) view.getTag();
						AnodeObject promotion = spiffsObjectList.get(viewHolder.position);
			            context.showPromotionDetail(promotion);
					}
				});
		        spiffsListView.setAdapter(spiffsListAdapter);
		        spiffsListAdapter.notifyDataSetChanged();
		        break;
			}
		}
	};

}
