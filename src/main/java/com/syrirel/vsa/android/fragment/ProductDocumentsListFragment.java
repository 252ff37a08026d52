/*
 * Lets the user choose documents of one product from a list grouped by document type, with a
 * header switch that selects or deselects all of them. Selection state lives in the hosting
 * DocumentSearchActivity; row clicks and the switch call its select and deselect methods, then
 * refresh the list. On every resume the fragment sets the title, starts a query for the product's
 * documents and rebuilds the list from what it already holds. The query callback refills
 * documentObjectList and posts a message whose handler hides the progress bar and rebuilds again.
 * The close menu item hands results back through returnResults.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.DocumentSearchActivity;
import com.syrirel.vsa.android.adapter.DocumentListAdapter;
import com.syrirel.vsa.android.adapter.SectionedListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The document browser
 */
public class ProductDocumentsListFragment extends Fragment
{
    private static final int MSG_UPDATE_DOCUMENT_LIST = 1;

    /**
     * onCreate casts the activity, so hosting this fragment in any other activity throws a
     * ClassCastException there.
     */
    private DocumentSearchActivity context;
    private ProgressBar progressBar;
    private ListView documentListView;
    private SectionedListAdapter documentSectionedListAdapter;
    private AnodeObject product;
    /**
     * Filled by the query callback; both reloadDocuments and the all-documents switch work from
     * it.
     */
    private List<AnodeObject> documentObjectList = new ArrayList<AnodeObject>();
    private Switch allDocumentsSwitch;

    /**
     * Bound to the looper of the thread that creates the fragment, so reloadDocuments runs there
     * and not inside the query callback.
     */
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The progress bar is set only once the view exists, and it is hidden on whichever
            // message arrives.
            if (progressBar != null)
            {
                progressBar.setVisibility(View.GONE);
            }
            switch (msg.what)
            {
            case MSG_UPDATE_DOCUMENT_LIST:
                reloadDocuments();
                break;
            }
        }
    };

    /**
     * The product is held in a field and in the arguments, from which onCreate reads it back for a
     * fragment the system recreates. It is needed by onResume and every selection.
     */
    public static ProductDocumentsListFragment newInstance(AnodeObject product)
    {
        ProductDocumentsListFragment fragment = new ProductDocumentsListFragment();
        fragment.product = product;
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = (DocumentSearchActivity) getActivity();
        product = (AnodeObject) getArguments().getSerializable("product");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // Without this, onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.modal_list, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.modal_list_progress_bar);

        documentListView = (ListView) view.findViewById(R.id.modal_list_view);

        // The switch layout is inflated on its own and added as a list header so it scrolls with
        // the rows. It is added here, before reloadDocuments sets any adapter.
        View switchView = View.inflate(context, R.layout.add_all_documents_switch, null);

        allDocumentsSwitch = (Switch) switchView.findViewById(R.id.add_all_documents_switch);

        // A click listener rather than a checked-change listener, so the setChecked call in
        // reloadDocuments does not trigger a select-all or deselect-all.
        allDocumentsSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleAllDocumentsSwitch();
            }
        });

        documentListView.addHeaderView(switchView);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.document_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.close:
            context.returnResults();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        context.setTitle(product.getString("name"));

        // Fetches the product's "documents" as "document" objects each time the fragment resumes.
        product.getQuery("documents", "document").findAllObjects(new ObjectsResultCallback()
        {
            @Override
            public void done(List<AnodeObject> objects)
            {
                documentObjectList.clear();
                documentObjectList.addAll(objects);

                Message msg = Message.obtain();

                msg.what = MSG_UPDATE_DOCUMENT_LIST;

                handler.sendMessage(msg);
            }
        });

        // Shows what is already held at once: nothing on the first resume, the earlier results on
        // later ones. The list is rebuilt again when the query's message arrives.
        reloadDocuments();
    }

    /**
     * Builds one section per distinct "document_type"; section order follows HashMap key order,
     * not list order. For example, types datasheet, manual, datasheet give two sections:
     * datasheets with two rows and manuals with one.
     */
    public void reloadDocuments()
    {
        // Starts true and turns false at the first unselected document, so an empty list leaves
        // the switch checked.
        boolean allDocumentsSelected = true;

        Map<String, ArrayList<AnodeObject>> documentsByType = new HashMap<String, ArrayList<AnodeObject>>();

        for (final AnodeObject documentObject : documentObjectList)
        {
            // Once a document is found unselected, the short-circuit stops calling
            // isDocumentSelected for the rest.
            if (allDocumentsSelected && !context.isDocumentSelected(documentObject))
            {
                allDocumentsSelected = false;
            }

            String documentTypeKey = documentObject.getString("document_type");

            if (!documentsByType.containsKey(documentTypeKey))
            {
                documentsByType.put(documentTypeKey, new ArrayList<AnodeObject>());
            }

            List<AnodeObject> documentList = documentsByType.get(documentTypeKey);

            documentList.add(documentObject);
        }

        allDocumentsSwitch.setChecked(allDocumentsSelected);

        List<SectionedListAdapter.ListSection> documentSections = new ArrayList<SectionedListAdapter.ListSection>();

        for (String documentType : documentsByType.keySet())
        {
            final ArrayList<AnodeObject> documentList = documentsByType.get(documentType);

            // Each section has its own adapter over its own sub-list, and its click handler
            // resolves the row by using viewHolder.position as an index into that sub-list.
            DocumentListAdapter documentListAdapter = new DocumentListAdapter(context, R.layout.document_list_item_selectable, documentList);
            documentListAdapter.onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DocumentListAdapter.ViewHolder viewHolder = (DocumentListAdapter.ViewHolder) v.getTag();
                    AnodeObject documentObject = documentList.get(viewHolder.position);

                    if (context.isDocumentSelected(documentObject))
                    {
                        context.deselectDocument(documentObject);
                    }
                    else
                    {
                        context.selectDocument(documentObject, product.getString("name"));
                    }

                    // Only refreshes the rows to show the new selection; the sections are not
                    // rebuilt.
                    documentSectionedListAdapter.notifyDataSetChanged();
                }
            };
            String documentTypeString = localizedDocumentType(documentType);
            documentSections.add(new SectionedListAdapter.ListSection(documentTypeString, documentListAdapter));
        }

        // A new sectioned adapter is made on every reload and replaces the old one on the
        // ListView.
        documentSectionedListAdapter = new SectionedListAdapter(context, documentSections, R.layout.modal_list_section_header);

        documentListView.setAdapter(documentSectionedListAdapter);

        documentSectionedListAdapter.notifyDataSetChanged();
    }

    /**
     * Selects or deselects all documents of the product according to the switch.
     */
    private void toggleAllDocumentsSwitch()
    {
        // By the time the click listener runs, the switch has already toggled, so isChecked gives
        // the new state.
        if (allDocumentsSwitch.isChecked())
        {
            for (AnodeObject documentObject : documentObjectList)
            {
                context.selectDocument(documentObject, product.getString("name"));
            }
        }
        else
        {
            for (AnodeObject documentObject : documentObjectList)
            {
                context.deselectDocument(documentObject);
            }
        }

        // Rebuilds so the rows show the new selection and the switch matches it.
        reloadDocuments();
    }

    /**
     * Returns a localized (translated) version of the document type.
     * 
     * @param documentType
     *            one of datasheet, manual, sales_presentation, video, or brochure
     * @return A human readable, translated version of the document type.
     */
    private String localizedDocumentType(String documentType)
    {
        // Matching ignores case, so "Manual" and "MANUAL" both map to the manual label; any other
        // value gets the unknown label.
        if (documentType.equalsIgnoreCase("datasheet"))
        {
            return context.getResources().getString(R.string.document_type_datasheet_plural);
        }
        else if (documentType.equalsIgnoreCase("manual"))
        {
            return context.getResources().getString(R.string.document_type_manual_plural);
        }
        else if (documentType.equalsIgnoreCase("sales_presentation"))
        {
            return context.getResources().getString(R.string.document_type_sales_presentation_plural);
        }
        else if (documentType.equalsIgnoreCase("video"))
        {
            return context.getResources().getString(R.string.document_type_video_plural);
        }
        else if (documentType.equalsIgnoreCase("brochure"))
        {
            return context.getResources().getString(R.string.document_type_brochure_plural);
        }
        else
        {
            return context.getResources().getString(R.string.document_type_unknown_plural);
        }
    }

}
