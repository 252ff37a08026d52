/*
 * Shows one document in a viewer fragment built from the document and context extras of the
 * launching intent. The title is set from the document's "name" on each resume. A download
 * completion is passed to the fragment after the base class has handled it.
 */
package com.syrirel.vsa.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.DocumentViewerFragment;

public class DocumentViewerActivity extends BaseNavigationActivity {

    public static final String DOCUMENT_EXTRA = "document";
    public static final String DOCUMENT_CONTEXT_EXTRA = "document_context";

    private AnodeObject document;
    private String documentContext;
    private DocumentViewerFragment documentViewerFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        document = (AnodeObject) intent.getSerializableExtra(DOCUMENT_EXTRA);
        documentContext = intent.getStringExtra(DOCUMENT_CONTEXT_EXTRA);
        documentViewerFragment = DocumentViewerFragment.newInstance(document, documentContext);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, documentViewerFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(document.getString("name"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the document goes into saved state, and onCreate reads both the document and its
        // context from the launching intent.
        outState.putSerializable(DOCUMENT_EXTRA, document);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDownloadComplete(Intent intent) {
        super.onDownloadComplete(intent);

        // Runs after the superclass handler, so the base handling always comes first.
        documentViewerFragment.onDownloadComplete(intent);
    }
}
