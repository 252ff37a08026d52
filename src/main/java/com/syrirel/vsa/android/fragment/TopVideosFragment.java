/*
 * Shows two lists of top videos, customer and internal (labelled sales), as two pages of a
 * ViewPager kept in step with a two-tab TabHost. Each onResume runs two queries on "/top_video",
 * filtered by top_video_type and ordered by updated_at. Each query's callback refills its own list
 * field and posts a message, and the handler then builds a new adapter for the matching ListView
 * on the handler's thread. Tapping a row opens that row's "document" object through the host
 * activity. The selected tab index is saved under "tab" and restored when the view is rebuilt.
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
import com.syrirel.vsa.android.activity.TopVideosActivity;
import com.syrirel.vsa.android.adapter.VideoListAdapter;
import com.syrirel.vsa.android.util.AppVariantManager;

import java.util.ArrayList;
import java.util.List;

public class TopVideosFragment extends Fragment implements ViewPager.OnPageChangeListener {

	/**
	 * Message codes that tell the handler which of the two lists has just been refilled.
	 */
	private static final int MSG_UPDATE_CUSTOMER_LIST = 1;
	private static final int MSG_UPDATE_SALES_LIST = 2;

	private TopVideosActivity context;
	private ListView customerListView, salesListView;
	private ViewPager viewPager;
	private TabHost tabHost;
	private ProgressBar progressBar;

	private VideoListAdapter customerListAdapter, salesListAdapter;

	/**
	 * Each list is cleared and refilled by its query callback, and read later by its adapter and
	 * click listener, so a row's position indexes straight into it.
	 */
	private List<AnodeObject> customerObjectList = new ArrayList<AnodeObject>();
	private List<AnodeObject> salesObjectList = new ArrayList<AnodeObject>();

	/*
	 * Handler to update the UI once the data has been retrieved.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Whichever list arrives first hides the single shared progress bar.
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);

			switch (msg.what) {
			case MSG_UPDATE_CUSTOMER_LIST:
				customerListAdapter = new VideoListAdapter(context, customerObjectList, new View.OnClickListener() {
					public void onClick(final View v) {
						// The row's tag holds the adapter's ViewHolder, whose position picks the
						// matching entry in customerObjectList.
						VideoListAdapter.ViewHolder viewHolder = (VideoListAdapter.ViewHolder) v.getTag();
						AnodeObject object = customerObjectList.get(viewHolder.position);
						// The row object itself is not opened; its "document" child, cast to
						// AnodeObject, goes to the viewer with an empty second argument.
						AnodeObject doc = (AnodeObject) object.getObject("document");
						context.startDocumentViewerActivity(doc, "");
					}
				});
				customerListView.setAdapter(customerListAdapter);
				customerListAdapter.notifyDataSetChanged();
				break;
			case MSG_UPDATE_SALES_LIST:
				salesListAdapter = new VideoListAdapter(context, salesObjectList, new View.OnClickListener() {
					public void onClick(final View v) {
						VideoListAdapter.ViewHolder viewHolder = (VideoListAdapter.ViewHolder) v.getTag();
						AnodeObject object = salesObjectList.get(viewHolder.position);
						AnodeObject doc = (AnodeObject) object.getObject("document");
						context.startDocumentViewerActivity(doc, "");
					}
				});
				salesListView.setAdapter(salesListAdapter);
				salesListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/*
	 * When the fragment is created, get a reference to the fragment context...
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a TopVideosActivity, or this cast throws; onCreate runs before
		// onCreateView, so context is set before the tab setup uses it.
		context = (TopVideosActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.top_videos_fragment, container, false);

		progressBar = (ProgressBar) rootView.findViewById(R.id.large_list_progress_bar);

		// Any failure during pager or tab setup is logged, and the inflated view is still
		// returned.
		try {
			AppVariantManager.getInstance().applyCustomTabContent(rootView);

			InternalPagerAdapter pagerAdapter = new InternalPagerAdapter();
			viewPager = (ViewPager) rootView.findViewById(R.id.internal_pager);
			viewPager.setAdapter(pagerAdapter);
			// Swiping the pager calls onPageSelected, which moves the tab to match.
			viewPager.setOnPageChangeListener(this);

			tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
			// A TabHost found by id must have setup() called before tabs are added.
			tabHost.setup();
			// Each tab's tag is the same string as its label.
			TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(context.getResources().getString(R.string.customer_tab_label));
			tabSpec1.setContent(new CustomTabFactory(context));
			View tabView = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
			TextView tabWidget = ((TextView) tabView.findViewById(R.id.textView));
			tabWidget.setText(context.getResources().getString(R.string.customer_tab_label));
			tabSpec1.setIndicator(tabView);
			tabHost.addTab(tabSpec1);

			TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(context.getResources().getString(R.string.sales_tab_label));
			tabSpec2.setContent(new CustomTabFactory(context));
			tabView = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
			tabWidget = ((TextView) tabView.findViewById(R.id.textView));
			tabWidget.setText(context.getResources().getString(R.string.sales_tab_label));
			tabSpec2.setIndicator(tabView);
			tabHost.addTab(tabSpec2);

			// Tab 0 is paired with pager page 0 (customer) and tab 1 with page 1 (sales); a tab
			// click sets both, so the two stay in step.
			tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tabHost.setCurrentTab(0);
					viewPager.setCurrentItem(0, true);
				}
			});

			tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tabHost.setCurrentTab(1);
					viewPager.setCurrentItem(1, true);
				}
			});

			// Restores the index written by onSaveInstanceState, for example 1 to reopen on the
			// sales page.
			if (savedInstanceState != null) {
				tabHost.setCurrentTab(savedInstanceState.getInt("tab"));
				viewPager.setCurrentItem(savedInstanceState.getInt("tab"), true);
			}

			customerListView = (ListView) rootView.findViewById(R.id.customer_list_view);
			salesListView = (ListView) rootView.findViewById(R.id.sales_list_view);
		}
		catch (Throwable e) {
			Log.e("PromotionListFragment", "PromotionListFragment.onCreateView()", e);
		}

		return rootView;
	}

	/*
	 * Re-load the videos from the cloud and refresh the customer and sales tabs.
	 */
	private void reloadVideos() {
		// Customer videos are those whose top_video_type equals "customer".
		AnodeQuery customerQuery = new AnodeQuery("/top_video");
		customerQuery.setOrderBy("updated_at");
		ObjectsResultCallback objectsResultCallback = new ObjectsResultCallback() {
			@Override
			public void done(List<AnodeObject> objectList) {
				customerObjectList.clear();
				customerObjectList.addAll(objectList);

				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_CUSTOMER_LIST;
				handler.sendMessage(msg);
			}
		};
		customerQuery.findObjects(new AnodePredicate("top_video_type", AnodePredicate.Operator.EQUAL, "customer"),
				objectsResultCallback);

		AnodeQuery salesQuery = new AnodeQuery("/top_video");
		salesQuery.setOrderBy("updated_at");
		ObjectsResultCallback objectsResultCallback2 = new ObjectsResultCallback() {
			@Override
			public void done(List<AnodeObject> objectList) {
				salesObjectList.clear();
				salesObjectList.addAll(objectList);

				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_SALES_LIST;
				handler.sendMessage(msg);
			}
		};
		// The sales tab shows the records typed "internal", not "sales".
		salesQuery.findObjects(new AnodePredicate("top_video_type", AnodePredicate.Operator.EQUAL, "internal"), objectsResultCallback2);
	}

	@Override
	public void onResume() {
		super.onResume();

		getActivity().getActionBar().setLogo(R.drawable.ic_top_videos_header);

		// Queries again on every resume, so returning to the screen refreshes both lists.
		reloadVideos();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key "tab" must match the one read back in onCreateView.
		outState.putInt("tab", tabHost.getCurrentTab());
	}

	/**
	 * Pages are not created here: the two page layouts already exist in the inflated layout, and
	 * the adapter only hands them back by position.
	 */
	private class InternalPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(View pager, int position) {
			switch (position) {
			case 0:
				// The page layouts must be children of the pager view, since they are found with
				// findViewById on it.
				return pager.findViewById(R.id.customer_list_layout);

			case 1:
				return pager.findViewById(R.id.sales_list_layout);

			default:
				return null;
			}
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// The returned page object is the view itself, so a reference comparison is enough.
			return (v == (View) o);
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab in step when the page changes by swipe.
		tabHost.setCurrentTab(position);
	}
}
