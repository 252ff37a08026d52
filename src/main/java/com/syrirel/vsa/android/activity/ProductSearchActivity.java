package com.syrirel.vsa.android.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.ProductListDelegate;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.ProductSearchFragment;

import java.util.ArrayList;

/**
 * Lets the user pick products from search results. The chosen ids go back to the caller under
 * SELECTED_PRODUCT_IDS when back is pressed.
 */
public class ProductSearchActivity extends BaseModalActivity
        implements ProductListDelegate {

    /**
     * This key is used both for the incoming selection and for the result, so the caller can pass
     * back what it received.
     */
    public static final String SELECTED_PRODUCT_IDS = "selectedProductIds";

    private ProductSearchFragment productSearchFragment;
    /**
     * Starts empty, so a list is always returned even when the caller passed none.
     */
    private ArrayList<Integer> selectedProductIds = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instantiate the product search fragment
        productSearchFragment = ProductSearchFragment.newInstance(this);

        // Process the product search intent
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A search delivered to the running activity goes through handleIntent again, and the
        // current selection is kept.
        super.onNewIntent(intent);
        handleIntent(intent);
    }


    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Get the product name passed in via the search intent
            String productName = intent.getStringExtra(SearchManager.QUERY);

            // Show the product search fragment
            showProductSearch();
            productSearchFragment.startProductSearch(productName);
        } else {
            // Get the selected product ids passed in via the selection intent
            if (intent.getIntegerArrayListExtra(SELECTED_PRODUCT_IDS) != null){
                // The list is replaced only when the extra is present. Otherwise the selection so
                // far is kept.
                selectedProductIds = intent.getIntegerArrayListExtra(SELECTED_PRODUCT_IDS);
            }

            // Show the product search fragment
            showProductSearch();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        getActionBar().setLogo(R.drawable.ic_sales_opportunities_header);
    }

    public void showProductSearch() {
        // Show the products search fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, productSearchFragment)
                .commit();

        invalidateOptionsMenu();
    }

    /**
     * Back always returns RESULT_OK with the current selection, so leaving by back and confirming
     * give the same result.
     */
    @Override
    public void onBackPressed() {
        // Return the selected product ids to the calling activity
        returnResults();
    }

    public void returnResults() {
        // Create an intent to carry the selected product ids
        Intent intent = new Intent();

        // Fill the bundle with the list of selected product ids
        Bundle intentExtras = new Bundle();
        intentExtras.putIntegerArrayList(SELECTED_PRODUCT_IDS, selectedProductIds);

        // Set the extras on the intent
        intent.putExtras(intentExtras);

        // Set the result for the calling activity
        setResult(RESULT_OK, intent);

        // Finish this activity
        finish();
    }

    /**
     * id is unboxed for the comparison, so ids are matched by value, not by Integer identity. This
     * is a linear scan of the selection.
     */
    @Override
    public boolean isProductSelected(AnodeObject product) {
        // Look for the object id in the selected list
        for (Integer id : selectedProductIds)
            if (id == product.getObjectId().intValue())
                return true;

        // Return false if the product id was not found
        return false;
    }

    /**
     * Duplicates are skipped, so each id appears at most once.
     */
    public void selectProduct(AnodeObject product) {
        // Check if the product is already selected
        if (!isProductSelected(product)) {
            // Add the product id to the list of selected products
            selectedProductIds.add(product.getObjectId().intValue());
        }
    }

    public void deselectProduct(AnodeObject product) {
        // Find the index of the product id being removed from the selected list
        Integer productId = product.getObjectId().intValue();
        // productId is boxed, so indexOf matches by value. remove(index) then takes the int
        // overload and removes by position, not by object.
        int index = selectedProductIds.indexOf(productId);

        // Make sure that the product id was found
        if (index > -1)
            selectedProductIds.remove(index);
    }
}
