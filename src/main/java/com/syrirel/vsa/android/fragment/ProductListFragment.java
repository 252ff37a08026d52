/*
 * Shows products in up to three titled sections (featured, products and accessories) in one
 * sectioned list, and can ask for more items as the user scrolls near the end. addProducts sorts
 * incoming objects into the product or accessory list by "product_type", and
 * setFeaturedProductObjectList replaces the featured list. reloadListSections adds a section for
 * each non-empty list that has no adapter yet. It runs in onStart, and after a data change only
 * while the fragment is resumed. Row clicks open product detail through the activity, which must
 * implement CatalogNavigationDelegate.
 */
package com.syrirel.vsa.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.CatalogNavigationDelegate;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.adapter.ProductListAdapter;
import com.syrirel.vsa.android.adapter.SectionedListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment holds all of the products for the given catalog. This corresponds to the list view for the UI. It's made up of product objects of three types
 * <ul>
 * <li>Products</li>
 * <li>Accessories</li>
 * <li>Featured Products</li>
 * </ul>
 */
public class ProductListFragment extends Fragment
{
    private Context context;
    private CatalogNavigationDelegate navigationDelegate;
    private ListView productListView;
    private ProgressBar progressBar;
    private ProductListAdapter featuredProductListAdapter;
    private ProductListAdapter productListAdapter;
    private ProductListAdapter accessoryListAdapter;
    private SectionedListAdapter productSectionedListAdapter;
    private List<SectionedListAdapter.ListSection> productSections;
    /**
     * The section adapters wrap these same list objects, so items added to them later appear after
     * a notifyDataSetChanged without any new section.
     */
    private List<AnodeObject> featuredProductObjectList = new ArrayList<AnodeObject>();
    private List<AnodeObject> productObjectList = new ArrayList<AnodeObject>();
    private List<AnodeObject> accessoryObjectList = new ArrayList<AnodeObject>();

    /**
     * The products are sorted into the lists straight away; the fragment is not resumed yet, so no
     * reload runs until onStart.
     */
    public static ProductListFragment newInstance(List<AnodeObject> products)
    {
        ProductListFragment fragment = new ProductListFragment();
        fragment.addProducts(products);
        return fragment;
    }

    public void setFeaturedProductObjectList(List<AnodeObject> objectList)
    {
        // The list object is cleared and refilled rather than replaced, so a featured adapter that
        // already exists keeps seeing its data.
        featuredProductObjectList.clear();
        featuredProductObjectList.addAll(objectList);

        // When not resumed, the next onStart picks up the change instead.
        if (isResumed())
        {
            reloadListSections();
        }
    }

    /**
     * Set only through the two-argument newInstance; while it is null, no load-more scroll
     * listener is installed.
     */
    private OnLoadMoreListener onLoadMoreListener = null;

    public static ProductListFragment newInstance(List<AnodeObject> products, OnLoadMoreListener onLoadMore)
    {
        ProductListFragment fragment = newInstance(products);
        fragment.onLoadMoreListener = onLoadMore;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = getActivity();
        // The activity must implement CatalogNavigationDelegate, or this cast throws a
        // ClassCastException.
        navigationDelegate = (CatalogNavigationDelegate) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.large_list, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.large_list_progress_bar);

        progressBar.setVisibility(View.GONE);

        productListView = (ListView) view.findViewById(R.id.large_list_view);

        // A new sections list is made for each view. reloadListSections appends sections to it,
        // so the section adapters are made again for it too.
        productSections = new ArrayList<SectionedListAdapter.ListSection>();
        featuredProductListAdapter = productListAdapter = accessoryListAdapter = null;

        productSectionedListAdapter = new SectionedListAdapter(context, productSections);

        productListView.setAdapter(productSectionedListAdapter);

        // Paging is enabled only when a load-more listener was supplied.
        if (onLoadMoreListener != null)
        {
            productListView.setOnScrollListener(new LoadMoreScrollListener(onLoadMoreListener));
        }

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs here because the view and the sectioned adapter exist by onStart.
        reloadListSections();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    public abstract static class OnLoadMoreListener
    {
        public abstract void OnLoadMore();
    }

    /**
     * Starts in the loading state and clears it the first time totalItemCount exceeds
     * previousTotal. It then requests more once no more than visibleThreshold rows remain below
     * the visible ones, and waits for the total to grow again before asking once more.
     */
    private static class LoadMoreScrollListener implements AbsListView.OnScrollListener
    {
        private int visibleThreshold = 3;
        private int previousTotal = 0;
        private boolean loading = true;
        private OnLoadMoreListener listener;

        public LoadMoreScrollListener(OnLoadMoreListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (loading)
            {
                if (totalItemCount > previousTotal)
                {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Begin Loading the next page

            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
            {
                listener.OnLoadMore();

                loading = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }
    }

    /**
     * Stops paging for good by removing the scroll listener and clearing the load-more listener;
     * it needs the view to have been created.
     */
    public void LoadingComplete()
    {
        productListView.setOnScrollListener(null);
        this.onLoadMoreListener = null;
    }

    public void addProducts(List<AnodeObject> products)
    {
        // Matches "accessory" and "product" ignoring case; any other product_type is dropped.
        for (AnodeObject product : products)
        {
            if (product.getString("product_type").equalsIgnoreCase("accessory"))
            {
                accessoryObjectList.add(product);
            }
            else if (product.getString("product_type").equalsIgnoreCase("product"))
            {
                productObjectList.add(product);
            }
        }

        // While not resumed, only the lists change, and onStart shows them later.
        if (isResumed())
        {
            reloadListSections();
            productListView.invalidate();
            productSectionedListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Displays products using the ListSection and SectionedListAdapter classes. See com.syrirel.vsa.android.adapter for details.
     */
    private void reloadListSections()
    {
        Log.i(getClass().toString(), "Reload List Sections...");

        // An adapter is created at most once per view, and sections are appended in the order
        // their lists first become non-empty. For example, if accessories arrive before products,
        // the accessories section comes first.
        if ((featuredProductListAdapter == null) && (featuredProductObjectList.size() > 0))
        {
            // Refers to the same list object as the field, so the click handler sees items added
            // later.
            final List<AnodeObject> finalFeaturedProductList = featuredProductObjectList;
            featuredProductListAdapter = new ProductListAdapter(context, featuredProductObjectList);
            featuredProductListAdapter.onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ProductListAdapter.ViewHolder viewHolder = (ProductListAdapter.ViewHolder) v.getTag();
                    AnodeObject productObject = finalFeaturedProductList.get(viewHolder.position);
                    navigationDelegate.startProductDetailActivity(productObject);
                }
            };
            productSections.add(new SectionedListAdapter.ListSection(context.getResources().getString(R.string.featured_list_header_title), featuredProductListAdapter));
        }

        if ((productListAdapter == null) && (productObjectList.size() > 0))
        {
            final List<AnodeObject> finalProductList = productObjectList;
            productListAdapter = new ProductListAdapter(context, productObjectList);
            productListAdapter.onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ProductListAdapter.ViewHolder viewHolder = (ProductListAdapter.ViewHolder) v.getTag();
                    AnodeObject productObject = finalProductList.get(viewHolder.position);
                    navigationDelegate.startProductDetailActivity(productObject);
                }
            };
            productSections.add(new SectionedListAdapter.ListSection(context.getResources().getString(R.string.product_list_header_title), productListAdapter));
        }

        if ((accessoryListAdapter == null) && (accessoryObjectList.size() > 0))
        {
            final List<AnodeObject> finalAccessoriesList = accessoryObjectList;
            accessoryListAdapter = new ProductListAdapter(context, accessoryObjectList);
            accessoryListAdapter.onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ProductListAdapter.ViewHolder viewHolder = (ProductListAdapter.ViewHolder) v.getTag();
                    AnodeObject productObject = finalAccessoriesList.get(viewHolder.position);
                    navigationDelegate.startProductDetailActivity(productObject);
                }
            };
            productSections.add(new SectionedListAdapter.ListSection(context.getResources().getString(R.string.accessories_list_header_title), accessoryListAdapter));
        }

        productSectionedListAdapter.notifyDataSetChanged();
    }
}
