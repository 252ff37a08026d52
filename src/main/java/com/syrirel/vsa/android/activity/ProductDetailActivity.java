package com.syrirel.vsa.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.ProductDetailFragment;

public class ProductDetailActivity extends BaseNavigationActivity {

    private AnodeObject product;
    private ProductDetailFragment productDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extract the product from the intent, if present; otherwise extract
        // the product from the saved instance state
        Intent intent = getIntent();
        Bundle intentExtras = intent.getExtras();
        // The intent extras win over saved state. One of them must hold an AnodeObject under
        // "product", or the reads below fail.
        product = (AnodeObject) (intentExtras != null ? intentExtras : savedInstanceState)
                .getSerializable("product");

        ActionBar actionBar = getActionBar();
        // The product name is used as the title here and again on every resume.
        actionBar.setTitle(product.getString("name"));
        actionBar.setLogo(R.drawable.ic_product_header);

        // Create the fragment
        productDetailFragment = ProductDetailFragment.newInstance(product);

        // Show the products detail fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, productDetailFragment)
                .commit();

        // Deactivate the drawer toggle
        drawerToggle.setDrawerIndicatorEnabled(false);
    }


    @Override
    protected void onResume(){
        super.onResume();
        setTitle(product.getString("name"));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved under the same "product" key that onCreate reads when there are no intent extras.
        super.onSaveInstanceState(savedInstanceState);

        // Add the product to the instance state
        savedInstanceState.putSerializable("product", product);
    }

    @Override
    protected void onDownloadComplete(Intent intent) {
        // The base class handles the download first, then the fragment is told.
        super.onDownloadComplete(intent);

        // Pass the download complete notification to the product detail fragment
        productDetailFragment.onDownloadComplete(intent);
    }

}
