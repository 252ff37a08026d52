/*
 * Edits one follow-up record: its name and the documents attached to it through follow-up item
 * objects. The follow-up is read back from the arguments bundle. The name field sits in a list
 * header, and the attached documents are shown below it in one section per document type. Adding,
 * removing or replacing documents only changes the in-memory follow_up_items list; saved items are
 * flagged destroy-on-save rather than removed, and reloadDocuments rebuilds the whole list from
 * that state. Save and delete run through asynchronous callbacks that switch to the UI thread
 * before notifying the hosting activity.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.CompletionCallback;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.DocumentListDelegate;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.FollowUpsActivity;
import com.syrirel.vsa.android.adapter.DocumentListAdapter;
import com.syrirel.vsa.android.adapter.SectionedListAdapter;
import com.syrirel.vsa.android.util.Alerts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditFollowUpFragment extends Fragment implements DocumentListDelegate {

    /**
     * The record being edited; onCreate reloads it from the arguments, so it is set again whenever
     * the fragment is recreated.
     */
    public AnodeObject followUp;

    /**
     * Set by newInstance, then replaced in onCreate by the attached activity, so it is not null
     * for a recreated fragment.
     */
    private FollowUpsActivity context;
    /**
     * Text views that must be non-empty before saving; rebuilt in onCreateView, and currently
     * holds only the name field.
     */
    private List<TextView> inputs;

    private SectionedListAdapter documentSectionedListAdapter;

    public ProgressBar progressBar;
    public ListView listView;
    public TextView followUpNameLabel;
    public TextView followUpNameEdit;
    public View noDocumentsMessage;

    /**
     * Documents whose items are not flagged destroy-on-save, cleared and refilled on each
     * reloadDocuments call.
     */
    private List<AnodeObject> documentObjectList = new ArrayList<AnodeObject>();

    /**
     * Builds a fresh, unsaved follow_up object and stores it in the arguments as well as the
     * field, because onCreate reads it back from the arguments.
     */
    public static EditFollowUpFragment newInstance(FollowUpsActivity _context) {
        AnodeObject newFollowUp = new AnodeObject("follow_up");
        EditFollowUpFragment fragment = new EditFollowUpFragment();
        fragment.context = _context;
        fragment.followUp = newFollowUp;

        Bundle arguments = new Bundle();
        arguments.putSerializable("followUp", newFollowUp);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Opens an existing follow-up; the object must be serializable to go into the arguments
     * bundle.
     */
    public static EditFollowUpFragment newInstance(AnodeObject _followUp, FollowUpsActivity _context) {
        EditFollowUpFragment fragment = new EditFollowUpFragment();
        fragment.context = _context;
        fragment.followUp = _followUp;

        Bundle arguments = new Bundle();
        arguments.putSerializable("followUp", _followUp);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, which is why
     * the state travels in the arguments.
     */
    public EditFollowUpFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment the system recreates has only its arguments, so both are taken from there.
        context = (FollowUpsActivity) getActivity();
        followUp = (AnodeObject) getArguments().getSerializable("followUp");
    }

    @SuppressWarnings({ "unchecked", "deprecation" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this the fragment's menu callbacks are not invoked.
        this.setHasOptionsMenu(true);

        inputs = new ArrayList<TextView>();

        View fragmentView = inflater.inflate(R.layout.large_list, container, false);

        progressBar = (ProgressBar)fragmentView.findViewById(R.id.large_list_progress_bar);
        listView = (ListView)fragmentView.findViewById(R.id.large_list_view);

        // The edit form is a header of the list view, added before any adapter is set, so the name
        // field scrolls with the documents.
        View view = View.inflate(context, R.layout.edit_follow_up, null);
        listView.addHeaderView(view);

        // The empty-list message is part of the header, so it stays visible above a list with no
        // sections.
        noDocumentsMessage = view.findViewById(R.id.no_documents_message_layout);

        followUpNameLabel = (TextView)view.findViewById(R.id.name_label);
        followUpNameEdit = (TextView)view.findViewById(R.id.name_edit);

        // Only fields added to inputs are checked by formIsValid.
        inputs.add(followUpNameEdit);

        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.edit_follow_up, menu);
        // A follow-up that has not been saved yet has no stored record to delete, so the delete
        // item is dropped.
        if (followUp.isNew()) {
            menu.removeItem(R.id.delete_follow_up);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only a non-empty stored name is copied in, so a new follow-up keeps whatever the field
        // already shows.
        String followUpName = followUp.getString("name");
        if (followUpName != null && followUpName.length() > 0) {
            followUpNameEdit.setText(followUpName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save_follow_up:
                onSaveFollowUp();
                return true;
            case R.id.delete_follow_up:
                onDeleteFollowUp();
                return true;
            case R.id.add_document:
                context.showDocumentSearch();
                return true;
            case R.id.email_follow_up:
                context.emailFollowUp(followUp);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (followUp.isNew()) {
            getActivity().setTitle(R.string.new_follow_up);
        } else {
            getActivity().setTitle(R.string.view_follow_up);
        }

        // Rebuilt on every resume so that documents chosen in another screen appear when the
        // fragment comes back.
        reloadDocuments();

        progressBar.setVisibility(View.GONE);
    }

    /**
     * docIds and docContexts are parallel lists that this method modifies. Example: items exist
     * for documents 5 and 7, and docIds is [7, 9] with contexts ["a", "b"]. Item 5 is flagged for
     * destruction, item 7 is kept with context "a", the lists shrink to [9] and ["b"], and
     * document 9 is fetched and given a new item with context "b".
     */
    public void updateSelectedDocuments(List<Long> docIds, List<String> docContexts) {

        for (AnodeObject followUpItem : followUp.getList("follow_up_items")) {
            AnodeObject document = (AnodeObject) followUpItem.getObject("document");

            int index = docIds.indexOf(document.getObjectId());
            if (index > -1) {
                followUpItem.setDestroyOnSave(false);
                followUpItem.setObject("context", docContexts.get(index));
                // Removing matched ids leaves only documents that still need a new item, and keeps
                // the context list aligned by index.
                docIds.remove(index);
                docContexts.remove(index);
            } else {
                followUpItem.setDestroyOnSave(true);
            }
        }

        if (docIds.size() > 0) {

            // Only documents not yet on the follow-up are fetched, and the list is updated when
            // the query calls back.
            new AnodeQuery("document").findObjects(docIds, new ObjectsResultCallback() {
                @Override
                public void done(List<AnodeObject> documents) {

                    final List<AnodeObject> followUpItems = new ArrayList<AnodeObject>();
                    for (AnodeObject document : documents) {
                        // The context is found by id rather than by loop position, because the
                        // order of the query results is not tied to the order of docIds.
                        int index = docIds.indexOf(document.getObjectId());

                        AnodeObject followUpItem = new AnodeObject("follow_up_item");
                        followUpItem.setObject("document", document);
                        followUpItem.setObject("context", docContexts.get(index));
                        followUpItems.add(followUpItem);
                    }

                    // New items go ahead of the existing ones. Existing items flagged
                    // destroy-on-save stay in the list so that saving can remove them.
                    followUpItems.addAll(followUp.getList("follow_up_items"));

                    // The list is swapped and the views rebuilt on the UI thread, since
                    // reloadDocuments changes views.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            followUp.setObject("follow_up_items", followUpItems);
                            reloadDocuments();
                        }
                    });

                }
            });
        } else {
            // No new documents to fetch, but flags may have changed above, so the list is still
            // redrawn.
            reloadDocuments();
        }

    }

    /**
     * Reload the document list view
     */
    @SuppressWarnings({ "unchecked", "deprecation" })
    public void reloadDocuments() {
        // Items flagged destroy-on-save are hidden here although they remain in follow_up_items
        // until the next save.
        documentObjectList.clear();
        for (AnodeObject followUpItem : followUp.getList("follow_up_items")) {
            if (!followUpItem.getDestroyOnSave()) {
                AnodeObject document = (AnodeObject) followUpItem.getObject("document");
                documentObjectList.add(document);
            }
        }

        if (documentObjectList.size() > 0) {
            noDocumentsMessage.setVisibility(View.GONE);
        } else {
            noDocumentsMessage.setVisibility(View.VISIBLE);
        }

        // Group the available documents by document type
        Map<String, ArrayList<AnodeObject>> documentGroups = new HashMap<String, ArrayList<AnodeObject>>();
        for (AnodeObject document : documentObjectList) {
            String documentType = document.getString("document_type");
            if (!documentGroups.containsKey(documentType)) {
                documentGroups.put(documentType, new ArrayList<AnodeObject>());
            }
            documentGroups.get(documentType).add(document);
        }

        // Format the documents in their document type group to be added to the sectioned list view
        List<SectionedListAdapter.ListSection> sections = new ArrayList<SectionedListAdapter.ListSection>();
        // Each type gets its own adapter, and its click handlers capture that section's
        // documentList, so row positions index within the section.
        for (String documentType : documentGroups.keySet()) {
            final ArrayList<AnodeObject> documentList = (ArrayList<AnodeObject>)documentGroups.get(documentType);
            DocumentListAdapter adapter = new DocumentListAdapter(context, R.layout.document_list_item_selectable, documentList);
            adapter.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's view holder records its position within the section; the document
                    // opens in the viewer with an empty second argument.
                    DocumentListAdapter.ViewHolder viewHolder = (DocumentListAdapter.ViewHolder)view.getTag();
                    AnodeObject document = documentList.get(viewHolder.position);
                    context.startDocumentViewerActivity(document, "");
                }
            };
            adapter.secondaryOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The secondary control carries its position as an Integer tag; the document
                    // is removed and the whole list is rebuilt at once.
                    int position = (Integer) view.getTag();
                    AnodeObject document = documentList.get(position);
                    removeDocument(document);
                    reloadDocuments();
                }
            };
            // isDocumentSelected returns true for every document, since each row shown here
            // belongs to the follow-up.
            adapter.delegate = this;

            String sectionTitle = localizedDocumentType(documentType);
            SectionedListAdapter.ListSection section = new SectionedListAdapter.ListSection(sectionTitle, adapter);
            sections.add(section);
        }

        // A new sectioned adapter is built on every reload instead of updating the old one.
        documentSectionedListAdapter = new SectionedListAdapter(context, sections);

        listView.setAdapter(documentSectionedListAdapter);
        documentSectionedListAdapter.notifyDataSetChanged();
    }

    /**
     * Adding a document that is already on the follow-up only replaces its context and keeps the
     * item if it was removed, so no duplicate item is created.
     */
    public void addDocument(AnodeObject document, String documentContext) {
        // A document already on the follow-up only gets its context replaced and is un-flagged if
        // it had been removed, so no duplicate item is created.
        List<AnodeObject> followUpItems = followUp.getList("follow_up_items");
        for (AnodeObject followUpItem : followUpItems) {
            AnodeObject _document = (AnodeObject) followUpItem.getObject("document");
            if (_document.getObjectId().equals(document.getObjectId())) {
                followUpItem.setDestroyOnSave(false);
                followUpItem.setObject("context",documentContext);
                return;
            }
        }

        AnodeObject followUpItem = new AnodeObject("follow_up_item");
        followUpItem.setObject("document", document);
        // A null context leaves the field unset on a new item.
        if (documentContext != null) {
            followUpItem.setObject("context", documentContext);
        }
        followUpItems.add(followUpItem);
        followUp.setObject("follow_up_items",followUpItems);
    }

    /**
     * Unsaved items are dropped from the list outright because nothing is stored yet. Saved items
     * are only flagged, so the next save destroys them.
     */
    public void removeDocument(AnodeObject document) {
        List<AnodeObject> followUpItems = followUp.getList("follow_up_items");
        for (AnodeObject followUpItem : followUpItems) {
            AnodeObject _document = (AnodeObject) followUpItem.getObject("document");
            if (_document.getObjectId().equals(document.getObjectId())) {
                if (followUpItem.isNew()) {
                    followUpItems.remove(followUpItem);
                    followUp.setObject("follow_up_items",followUpItems);
                } else {
                    followUpItem.setDestroyOnSave(true);
                }
                // Leaving the loop right after the match also stops the for-each from continuing
                // over a list it has just modified, which would throw a
                // ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Delete the given follow up and refresh the follow ups activity
     */
    public void onDeleteFollowUp() {
        // The activity is told of the deletion on the UI thread once the destroy callback fires.
        followUp.destroy(new CompletionCallback() {
            @Override
            public void done(Object object) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.onFollowUpDeleted();
                    }
                });
            }
        });
    }

    /**
     * Check form input validations and save the given follow up and refresh the follow ups activity
     */
    public void onSaveFollowUp() {
        // Nothing is written to the follow-up if any input is empty.
        if (!formIsValid()) {
            Alerts.showError(getActivity(), "Please supply a value for all fields");
            return;
        }
        followUp.setObject("name",followUpNameEdit.getText().toString());
        if (!followUp.isNew()) {
            followUp.touch();
        }

        // onFollowUpSaved is called on the UI thread from the save callback.
        followUp.save(new CompletionCallback() {
            @Override
            public void done(Object object) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.onFollowUpSaved();
                    }
                });
            }
        });
    }

    /**
     * Checks that every input has a value
     * @return false if any input is empty
     */
    private boolean formIsValid() {

        // With no inputs registered the loop is skipped and the form counts as valid.
        for (TextView input : inputs) {
            if (input.getText().length() == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Get localized display names for document types
     * @param type - from document.getString("document_type")
     * @return the localized plural name of the document type
     */
    private String localizedDocumentType(String type) {
        // Matching ignores case, so "Video" and "video" share a section title; any other type gets
        // the unknown plural name.
        if (type.equalsIgnoreCase("datasheet")) {
            return context.getResources().getString(R.string.document_type_datasheet_plural);
        } else if (type.equalsIgnoreCase("manual")) {
            return context.getResources().getString(R.string.document_type_manual_plural);
        } else if (type.equalsIgnoreCase("sales_presentation")) {
            return context.getResources().getString(R.string.document_type_sales_presentation_plural);
        } else if (type.equalsIgnoreCase("video")) {
            return context.getResources().getString(R.string.document_type_video_plural);
        } else if (type.equalsIgnoreCase("brochure")) {
            return context.getResources().getString(R.string.document_type_brochure_plural);
        } else {
            return context.getResources().getString(R.string.document_type_unknown_plural);
        }
    }

    /**
     * Every document shown here is already on the follow-up, so each one reports as selected.
     */
    @Override
    public boolean isDocumentSelected(AnodeObject document) {
        return true;
    }
}
