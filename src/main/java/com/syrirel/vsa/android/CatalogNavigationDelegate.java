/*
 * A callback interface for opening category, product, document and follow-up screens from a
 * catalog, and for emailing a document.
 */
package com.syrirel.vsa.android;

import com.solvera.anode.AnodeObject;

public interface CatalogNavigationDelegate {

    void startProductCategoryListActivity(AnodeObject category);

    void startProductDetailActivity(AnodeObject product);

    void startDocumentViewerActivity(AnodeObject document, String localDocumentPath);

    void startFollowUpsActivity(AnodeObject document, String localDocumentPath);

    void emailDocument(AnodeObject document);
}
