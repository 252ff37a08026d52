package com.syrirel.vsa.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.ProductCategoryListFragment;

/**
 * Shows the products of one category and keeps it across recreation through the "category" key.
 */
public class ProductCategoryListActivity extends BaseNavigationActivity {

    private AnodeObject category;
    private ProductCategoryListFragment productCategoryListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extract the product category from the intent, if present; otherwise
        // extract the product category from the saved instance state
        Intent intent = getIntent();
        Bundle intentExtras = intent.getExtras();
        // The intent extras win over saved state. Either the intent must carry extras or a saved
        // state must exist, and the stored value must be an AnodeObject.
        category = (AnodeObject) (intentExtras != null ? intentExtras : savedInstanceState)
                .getSerializable("category");

        // Create the fragment
        productCategoryListFragment = ProductCategoryListFragment.newInstance(category);

        // Show the products list fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, productCategoryListFragment)
                .commit();

        // Deactivate the drawer toggle
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The title is reapplied from the category name on every resume.
        setTitle(category.getString("name"));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The category is written under the same key that onCreate reads, so a recreated activity
        // without intent extras can rebuild it.
        super.onSaveInstanceState(savedInstanceState);

        // Add the category to the instance state
        savedInstanceState.putSerializable("category", category);
    }

    @Override
    protected void onDownloadComplete(Intent intent) {
        // The base class handles the download first, then the fragment is told.
        super.onDownloadComplete(intent);

        // Pass the download complete notification to the product category list fragment
        productCategoryListFragment.onDownloadComplete(intent);
    }
}
