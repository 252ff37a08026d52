/*
 * Modal screen for picking documents. The product search fragment finds products, and
 * showProductDocuments lists one product's documents for the user to select or deselect. Leaving
 * the search screen with Back returns the picks to the caller. Selections live in two parallel
 * lists, ids and contexts, which stay index-aligned. The launching intent can seed both lists, and
 * later search intents rerun the search in the same fragment. productDocumentsListFragment being
 * null marks that the search screen is showing, and onBackPressed uses this to choose between
 * returning results and popping back to the search.
 */
package com.syrirel.vsa.android.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.DocumentListDelegate;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.ProductDocumentsListFragment;
import com.syrirel.vsa.android.fragment.ProductSearchFragment;

import java.util.ArrayList;

/**
 * Activity for searching and selecting documents.
 *
 */
public class DocumentSearchActivity extends BaseModalActivity implements DocumentListDelegate {
    /**
     * List of document ids for result.
     */
    public static final String SELECTED_DOCUMENT_IDS = "selectedDocumentIds";
    /**
     * List of document contexts for result.
     */
    public static final String SELECTED_DOCUMENT_CONTEXTS = "selectedDocumentContexts";

    /**
     * Same length as selectedDocumentContexts, and entry i of each belongs to the same document,
     * because every add and remove touches both lists at one index.
     */
    private ArrayList<Integer> selectedDocumentIds = new ArrayList<Integer>();
    private ArrayList<String> selectedDocumentContexts = new ArrayList<String>();

    private ProductSearchFragment productSearchFragment;
    private ProductDocumentsListFragment productDocumentsListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One search fragment is kept for the whole activity, so repeated searches and returns
        // from a documents list reuse it.
        this.productSearchFragment = ProductSearchFragment.newInstance(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Search intents arrive here through onCreate or onNewIntent and always switch back to the
        // search screen first.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            showProductSearch();

            this.productSearchFragment.startProductSearch(query);
        }
        else {
            // Seeding happens only while no documents list is shown, so a non-search intent that
            // arrives while browsing documents changes nothing.
            if (this.productDocumentsListFragment == null) {
                // A missing extra keeps the empty list the field started with.
                if (intent.getIntegerArrayListExtra(SELECTED_DOCUMENT_IDS) != null) {
                    this.selectedDocumentIds = intent.getIntegerArrayListExtra(SELECTED_DOCUMENT_IDS);
                }
                if (intent.getStringArrayListExtra(SELECTED_DOCUMENT_CONTEXTS) != null) {
                    this.selectedDocumentContexts = intent.getStringArrayListExtra(SELECTED_DOCUMENT_CONTEXTS);
                }

                showProductSearch();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getActionBar().setLogo(R.drawable.ic_followups_header);
    }

    public void showProductSearch() {
        // Cleared first, so onBackPressed treats the search screen as the top level.
        productDocumentsListFragment = null;

        // Not added to the back stack, so Back from here goes through returnResults instead of
        // popping a fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, this.productSearchFragment).commit();

        invalidateOptionsMenu();
    }

    public void showProductDocuments(AnodeObject product) {
        this.productDocumentsListFragment = ProductDocumentsListFragment.newInstance(product);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, this.productDocumentsListFragment).addToBackStack(null).commit();

        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // On the search screen Back returns the selections; on a documents list it clears the
        // marker and the superclass pops back to the search.
        if (this.productDocumentsListFragment == null) {
            returnResults();
        }
        else {
            productDocumentsListFragment = null;
        }

        super.onBackPressed();
    }

    /**
     * End search and return selected documents to the calling activity.
     */
    public void returnResults() {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(SELECTED_DOCUMENT_IDS, selectedDocumentIds);
        bundle.putStringArrayList(SELECTED_DOCUMENT_CONTEXTS, selectedDocumentContexts);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * @param document Document to check for selection.
     * @return True if document is in selected documents, false otherwise.
     */
    @Override
    public boolean isDocumentSelected(AnodeObject document) {
        for (Integer id : selectedDocumentIds) {
            // The object id is cut to an int and compared with the unboxed stored id.
            if (id == document.getObjectId().intValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Select document.
     *
     * @param document Document to select.
     * @param context Context of document selection.
     */
    public void selectDocument(AnodeObject document, String context) {
        // Already selected documents are skipped, so a second select does not duplicate the id or
        // replace its first context.
        if (!isDocumentSelected(document)) {
            selectedDocumentIds.add(document.getObjectId().intValue());
            selectedDocumentContexts.add(context);
        }
    }

    /**
     * Deselect Document.
     *
     * @param document Document to deselect
     */
    public void deselectDocument(AnodeObject document) {
        Integer id = document.getObjectId().intValue();
        // indexOf takes the boxed Integer and finds it by equality. remove(index) then drops that
        // same position from both lists, for example ids [5, 9] and contexts [a, b] become [5] and
        // [a] when 9 is deselected.
        int index = selectedDocumentIds.indexOf(id);
        if (index > -1) {
            selectedDocumentIds.remove(index);
            selectedDocumentContexts.remove(index);
        }
    }
}
