/*
 * Shows a list of documents grouped into sections by their "document_type" string. Each section
 * gets a localized plural title and its own DocumentListAdapter, and all sections sit inside one
 * SectionedListAdapter. The documents and a context string come in through newInstance, are stored
 * in the arguments bundle, and are read back in onCreate; the hosting activity must implement
 * CatalogNavigationDelegate. onStart calls reloadDocuments after onCreateView has found the
 * ListView, and setDocumentObjectList rebuilds the list at once only while the fragment is
 * resumed. Tapping a row opens the document through the delegate, and the context menu's email
 * item sends it through the delegate.
 */
package com.syrirel.vsa.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeUser;
import com.syrirel.vsa.android.CatalogNavigationDelegate;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.adapter.DocumentListAdapter;
import com.syrirel.vsa.android.adapter.SectionedListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link ListView} of {@link AnodeObject}s representing documents associated with a resource
 * All document items are grouped into sections by type
 * Clicking on a document item opens it through the navigation delegate
 */
public class DocumentListFragment extends Fragment {
    /**
     * The hosting activity, set in onCreate; used to build the adapters and read string resources.
     */
    private Context context;
    /**
     * Same object as context, cast in onCreate, so a host that does not implement
     * CatalogNavigationDelegate fails there with a ClassCastException.
     */
    private CatalogNavigationDelegate navigationDelegate;

    /**
     * Hidden in onCreateView; nothing else in this class makes it visible.
     */
    private ProgressBar progressBar;

    private ListView documentListView;
    /**
     * Rebuilt on every reloadDocuments call and null before the first one, which
     * onDownloadComplete checks for.
     */
    private SectionedListAdapter documentSectionedListAdapter;

    /**
     * Passed unchanged to the delegate with each document opened from this list.
     */
    public String documentContext;

    /**
     * The source reloadDocuments groups from; kept in step with the "documentObjectList" argument
     * so a recreated fragment gets the same list.
     */
    private List<AnodeObject> documentObjectList;

    /**
     * Instantiate a new DocumentListFragment
     * @param documents the documents to represent by the list adapter
     * @param context the document context
     */
    public static DocumentListFragment newInstance(List<AnodeObject> documents, String context) {
        // The list and context are also kept in the arguments, for a fragment the system recreates.
        DocumentListFragment f = new DocumentListFragment();
        f.documentObjectList = documents;
        f.documentContext = context;
        Bundle args = new Bundle();
        // An ArrayList copy is stored because putSerializable needs a Serializable value, and the
        // caller's List type may not be one.
        args.putSerializable("documentObjectList", new ArrayList<AnodeObject>(documents));
        args.putString("documentContext", context);
        f.setArguments(args);
        return f;
    }

    /**
     * @return the documents being represented by this fragment
     */
    public List<AnodeObject> getDocumentObjectList() {
        return documentObjectList;
    }

    /**
     * Set the documents to represent by this fragment
     * @param documentObjectList a list of documents
     */
    public void setDocumentObjectList(List<AnodeObject> documentObjectList) {
        this.documentObjectList = documentObjectList;
        // The argument copy is replaced as well, so onCreate after recreation reads the new list
        // rather than the one given to newInstance.
        getArguments().putSerializable("documentObjectList", new ArrayList<AnodeObject>(documentObjectList));
        // Before the fragment is resumed, onStart builds the list anyway; reloading earlier could
        // also run before onCreateView has set documentListView.
        if (isResumed()) {
            reloadDocuments();
        }
    }

    /**
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Replaces any list set directly by newInstance with the argument copy; after recreation
        // this is the only source. The cast is unchecked, hence the annotation.
        documentObjectList = (List<AnodeObject>) getArguments().getSerializable("documentObjectList");
        documentContext = getArguments().getString("documentContext");
        navigationDelegate = (CatalogNavigationDelegate)context;
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.large_list, container, false);

        progressBar = (ProgressBar)rootView.findViewById(R.id.large_list_progress_bar);
        progressBar.setVisibility(View.GONE);

        documentListView = (ListView)rootView.findViewById(R.id.large_list_view);
        // Long-pressing a row, or a row's secondary button calling showContextMenu, leads to
        // onCreateContextMenu below.
        registerForContextMenu(documentListView);

        return rootView;
    }

    /**
     * @see Fragment#onCreateContextMenu(ContextMenu, View, ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        MenuInflater menuInflater = getActivity().getMenuInflater();
        // The same menu is built for every row; onContextItemSelected finds which document it acts
        // on.
        menuInflater.inflate(R.menu.document_context_menu, contextMenu);
    }

    /**
     * @see Fragment#onContextItemSelected(MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // menuInfo.position is a position in the whole ListView, so the item is looked up through
        // the SectionedListAdapter spanning all sections, and the cast expects an AnodeObject
        // there.
        AnodeObject document = (AnodeObject)this.documentListView.getItemAtPosition(menuInfo.position);
        switch (item.getItemId()) {
            case R.id.email:
                navigationDelegate.emailDocument(document);
                return true;
            default:
                // Ids other than R.id.email go to the superclass, which returns false so other
                // fragments can handle them.
                return super.onContextItemSelected(item);
        }
    }

    /**
     * @see Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start, after onCreateView, so the adapters reflect the current login
        // state and document list.
        reloadDocuments();
    }

    /**
     * Populate the list with documents and reload the adapter
     */
    public void reloadDocuments() {

        // One list per distinct type value; HashMap keySet order, not input order, decides the
        // order of sections.
        Map<String, ArrayList<AnodeObject>> sections;
        sections = new HashMap<String, ArrayList<AnodeObject>>();

        for (AnodeObject entry : getDocumentObjectList()) {
            String key = entry.getString("document_type");

            // For example, types [manual, video, manual] give two lists: manual holding the first
            // and third items and video the second, each in input order.
            if (!sections.containsKey(key)) {
                ArrayList<AnodeObject> sectionList = new ArrayList<AnodeObject>();
                sections.put(key, sectionList);
            }

            ArrayList<AnodeObject> sectionList = sections.get(key);
            sectionList.add(entry);
        }

        List<SectionedListAdapter.ListSection> listSections = new ArrayList<SectionedListAdapter.ListSection>();
        for (String key : sections.keySet()) {
            final ArrayList<AnodeObject> sectionList = sections.get(key);

            // Login state is read per section; a logged-in user gets the layout with a secondary
            // control that opens the row's context menu.
            int layout = R.layout.document_list_item;
            if (AnodeUser.isLoggedIn()) {
                layout = R.layout.document_list_item_context_menu;
            }

            DocumentListAdapter sectionAdapter = new DocumentListAdapter(context, layout, sectionList);
            sectionAdapter.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DocumentListAdapter.ViewHolder holder = (DocumentListAdapter.ViewHolder) view.getTag();
                    // holder.position is used as an index into this section's own list, not into
                    // the whole ListView.
                    AnodeObject document = sectionList.get(holder.position);
                    navigationDelegate.startDocumentViewerActivity(document, documentContext);
                }
            };

            if (AnodeUser.isLoggedIn()) {
                sectionAdapter.secondaryOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.showContextMenu();
                    }
                };
            }

            // Unknown types all share one heading but still form separate sections, one per
            // distinct raw value.
            String keyTitle = localizedDocumentType(key);
            SectionedListAdapter.ListSection section = new SectionedListAdapter.ListSection(keyTitle, sectionAdapter);
            listSections.add(section);
        }

        // The previous adapter and its sections are dropped rather than updated.
        documentSectionedListAdapter = new SectionedListAdapter(context, listSections);
        documentListView.setAdapter(documentSectionedListAdapter);
        documentSectionedListAdapter.notifyDataSetChanged();
    }

    /**
     * Return a localized title for a document type
     * @param documentType the name of the document type
     * @return the localized document type name
     */
    private String localizedDocumentType(String documentType) {
        String localizedDocumentType;

        // Matching ignores case, so "Manual" and "MANUAL" get the same title as "manual".
        if (documentType.equalsIgnoreCase("datasheet")) {
            localizedDocumentType = context.getResources().getString(R.string.document_type_datasheet_plural);
        } else if (documentType.equalsIgnoreCase("manual")) {
            localizedDocumentType = context.getResources().getString(R.string.document_type_manual_plural);
        } else if (documentType.equalsIgnoreCase("sales_presentation")) {
            localizedDocumentType = context.getResources().getString(R.string.document_type_sales_presentation_plural);
        } else if (documentType.equalsIgnoreCase("video")) {
            localizedDocumentType = context.getResources().getString(R.string.document_type_video_plural);
        } else if (documentType.equalsIgnoreCase("brochure")) {
            localizedDocumentType = context.getResources().getString(R.string.document_type_brochure_plural);
        } else {
            localizedDocumentType = context.getResources().getString(R.string.document_type_unknown_plural);
        }

        return localizedDocumentType;
    }

    /**
     * Notify this fragment when a download completes.
     * @param intent the original intent broadcast
     */
    public void onDownloadComplete(Intent intent) {
        if (documentSectionedListAdapter != null) {
            // Redraws the current rows without regrouping; before the first reloadDocuments the
            // adapter is null and this does nothing.
            documentSectionedListAdapter.notifyDataSetChanged();
        }
    }
}
