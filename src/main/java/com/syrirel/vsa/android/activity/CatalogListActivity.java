package com.syrirel.vsa.android.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.SearchView;

import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.CatalogListFragment;

/**
 * The logged-in home: the product categories, with a product search in the action bar that shows
 * matching products in the same list. Clearing the search brings the categories back.
 */
public class CatalogListActivity extends BaseNavigationActivity {

    private CatalogListFragment catalogListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        catalogListFragment = new CatalogListFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, catalogListFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.product_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.product_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The fragment's search needs its progress bar, which exists only once its view
                // does.
                if (catalogListFragment.getView() != null) {
                    catalogListFragment.startProductSearch(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.isEmpty() && catalogListFragment.getView() != null) {
                    catalogListFragment.clearProductSearchResults();
                }
                return true;
            }
        });

        return true;
    }
}
