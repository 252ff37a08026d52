/*
 * Manages follow-ups: a list fragment, an edit fragment for new or existing follow-ups, a document
 * search for adding documents, and rendering a follow-up into an email message. An
 * add-to-follow-up intent stores a pending document that is handed to every edit fragment opened
 * afterwards. An email-document intent builds a one-item follow-up, launches the message screen
 * and finishes. editFollowUpFragment being null marks that the list is showing, and onResume and
 * showFollowUpsList keep that state. emailFollowUp groups items by context and then by document
 * type, turns the groups into nested maps, fills a Mustache asset template and sends the text to
 * MessageActivity.
 */
package com.syrirel.vsa.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.DocumentStore;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.EditFollowUpFragment;
import com.syrirel.vsa.android.fragment.FollowUpsListFragment;
import com.syrirel.vsa.android.util.MustacheRenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main activity for handling follow ups.
 */
public class FollowUpsActivity extends BaseNavigationActivity {

    /**
     * Used to pass document object from intent.
     */
    public static final String ADD_DOCUMENT = "com.syrirel.vsa.android.ADD_DOCUMENT";
    /**
     * Used to pass document context from intent.
     */
    public static final String ADD_DOCUMENT_CONTEXT = "com.syrirel.vsa.android.ADD_DOCUMENT_CONTEXT";
    /**
     * Used to pass document object to email.
     */
    public static final String EMAIL_DOCUMENT = "com.syrirel.vsa.android.EMAIL_DOCUMENT";
    public static final String ACTION_ADD_TO_FOLLOW_UP = "com.syrirel.vsa.android.intent.action.ADD_TO_FOLLOW_UP";
    public static final String ACTION_EMAIL_DOCUMENT = "com.syrirel.vsa.android.intent.action.EMAIL_DOCUMENT";

    /**
     * Request code that showDocumentSearch sends and onActivityResult matches when the document
     * search returns.
     */
    public static final int SEARCH_DOCUMENTS = 1;

    private FollowUpsListFragment followUpsListFragment;
    private EditFollowUpFragment editFollowUpFragment;
    /**
     * Set by an add-to-follow-up intent and not cleared anywhere in this class, so each edit
     * fragment opened later receives this document.
     */
    private AnodeObject addDocument;
    private String addDocumentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.followUpsListFragment = new FollowUpsListFragment();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (ACTION_ADD_TO_FOLLOW_UP.equals(intent.getAction())) {
            this.addDocument = (AnodeObject) intent.getSerializableExtra(ADD_DOCUMENT);
            this.addDocumentContext = intent.getStringExtra(ADD_DOCUMENT_CONTEXT);
        }
        else if (ACTION_EMAIL_DOCUMENT.equals(intent.getAction())) {
            AnodeObject doc = (AnodeObject) intent.getSerializableExtra(EMAIL_DOCUMENT);

            // Built only to feed emailFollowUp: a single item pointing at the document, with no
            // context set, and nothing here saves it.
            AnodeObject followup = new AnodeObject("follow_up");

            ArrayList<AnodeObject> items = new ArrayList<AnodeObject>();
            AnodeObject item = new AnodeObject("follow_up_item");
            item.setObject("document", doc);
            items.add(item);

            followup.setObject("follow_up_items", items);

            emailFollowUp(followup);
            // showFollowUpsList below still runs after this finish call.
            finish();
        }

        showFollowUpsList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SEARCH_DOCUMENTS && resultCode == RESULT_OK) {

            // The search returns Integer ids, and each is widened to Long because
            // updateSelectedDocuments takes a list of longs, for example 42 becomes 42L.
            ArrayList<Integer> selectedDocumentIds = data.getIntegerArrayListExtra(DocumentSearchActivity.SELECTED_DOCUMENT_IDS);
            ArrayList<Long> longIds = new ArrayList<Long>();
            for (Integer i : selectedDocumentIds) {
                longIds.add(i.longValue());
            }
            ArrayList<String> contexts = data.getStringArrayListExtra(DocumentSearchActivity.SELECTED_DOCUMENT_CONTEXTS);

            // Relies on the edit fragment being set, which holds because the search is only
            // started from showDocumentSearch while that fragment is showing.
            editFollowUpFragment.updateSelectedDocuments(longIds, contexts);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getActionBar().setLogo(R.drawable.ic_followups_header);

        // A resume during editing keeps the editor; otherwise the list is shown again.
        if (this.editFollowUpFragment == null) {
            showFollowUpsList();
        }
    }

    /**
     * Follow up was created or saved. Show list and message.
     */
    public void onFollowUpSaved() {
        Toast.makeText(getApplicationContext(), "Follow Up Saved", Toast.LENGTH_SHORT).show();
        showFollowUpsList();
    }

    /**
     * Follow up was deleted. Show list and message.
     */
    public void onFollowUpDeleted() {
        Toast.makeText(getApplicationContext(), "Follow Up Deleted", Toast.LENGTH_SHORT).show();
        showFollowUpsList();
    }

    /**
     * Show Follow Ups list fragment.
     */
    public void showFollowUpsList() {
        // Cleared so the rest of the class sees the list state.
        editFollowUpFragment = null;

        if (addDocument != null) {
            // Tells the list whether a pending document from an add intent exists.
            this.followUpsListFragment.setAddingDocument(true);
        }
        else {
            this.followUpsListFragment.setAddingDocument(false);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, this.followUpsListFragment).commit();

        invalidateOptionsMenu();
    }

    /**
     * Show Edit Follow Up fragment for given followUp.
     *
     * @param followUp Follow up to edit
     */
    public void showEditFollowUp(AnodeObject followUp) {
        trackEvent("View Follow-up");
        editFollowUpFragment = EditFollowUpFragment.newInstance(followUp, this);

        showFollowUpFragment(editFollowUpFragment);
    }

    /**
     * Show new Follow Up Fragment.
     */
    public void showNewFollowUp() {
        editFollowUpFragment = EditFollowUpFragment.newInstance(this);

        showFollowUpFragment(editFollowUpFragment);
    }

    /**
     * Show follow up fragment.
     *
     * @param fragment Follow Up fragment to show
     */
    public void showFollowUpFragment(EditFollowUpFragment fragment) {
        if (this.addDocument != null) {
            // The pending document is added before the fragment is committed.
            fragment.addDocument(this.addDocument, this.addDocumentContext);
        }

        // Added to the back stack so Back returns to the list fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

        invalidateOptionsMenu();
    }

    /**
     * Show Document Search for adding documents to follow up.
     */
    public void showDocumentSearch() {
        Intent intent = new Intent(this, DocumentSearchActivity.class);

        ArrayList<Integer> currentFollowUpItemDocumentIds = new ArrayList<Integer>();
        ArrayList<String> currentFollowUpItemContexts = new ArrayList<String>();

        for (AnodeObject item : editFollowUpFragment.followUp.getList("follow_up_items")) {
            // Items marked for deletion are left out, so the search does not preselect documents
            // the user already removed.
            if (!item.getDestroyOnSave()) {
                // Object ids are cut to int to match the Integer lists the search activity works
                // with.
                currentFollowUpItemDocumentIds.add(((AnodeObject) item.getObject("document")).getObjectId().intValue());
                currentFollowUpItemContexts.add(item.getString("context"));
            }
        }

        intent.putIntegerArrayListExtra(DocumentSearchActivity.SELECTED_DOCUMENT_IDS, currentFollowUpItemDocumentIds);
        intent.putStringArrayListExtra(DocumentSearchActivity.SELECTED_DOCUMENT_CONTEXTS, currentFollowUpItemContexts);

        startActivityForResult(intent, SEARCH_DOCUMENTS);
    }

    /**
     * Create follow up designed for email and start MessageActivity for share.
     *
     * @param followUp Follow up whose items are rendered into the message
     */
    public void emailFollowUp(AnodeObject followUp) {
        List<AnodeObject> followUpItems = followUp.getList("follow_up_items");
        // Maps each context to a map from document type to that type's documents, for example
        // items (A, manual d1), (A, datasheet d2), (B, manual d3) give {A: {manual: [d1],
        // datasheet: [d2]}, B: {manual: [d3]}}.
        HashMap<String, HashMap<String, List<AnodeObject>>> groups = new HashMap<String, HashMap<String, List<AnodeObject>>>();

        for (AnodeObject followUpItem : followUpItems) {
            // Items marked for deletion are not put in the message.
            if (followUpItem.getDestroyOnSave() == false) {
                AnodeObject document = (AnodeObject) followUpItem.getObject("document");
                String context = followUpItem.getString("context");

                HashMap<String, List<AnodeObject>> group;
                if (groups.containsKey(context)) {
                    group = groups.get(context);
                }
                else {
                    group = new HashMap<String, List<AnodeObject>>();
                    groups.put(context, group);
                }

                String docType = document.getString("document_type");
                List<AnodeObject> documents;
                if (group.containsKey(docType)) {
                    documents = group.get(docType);
                }
                else {
                    documents = new ArrayList<AnodeObject>();
                    group.put(docType, documents);
                }
                documents.add(document);
            }
        }

        // Groups and types follow HashMap key order, so their order in the message is not fixed.
        List<HashMap<String, Object>> groupsList = new ArrayList<HashMap<String, Object>>();
        for (String key : groups.keySet()) {
            List<HashMap<String, Object>> documentTypeList = new ArrayList<HashMap<String, Object>>();
            for (String documentType : groups.get(key).keySet()) {
                List<HashMap<String, String>> docList = new ArrayList<HashMap<String, String>>();
                for (AnodeObject document : groups.get(key).get(documentType)) {
                    HashMap<String, String> doc = new HashMap<String, String>();

                    doc.put("name", document.getString("name"));
                    doc.put("url", document.getString("url"));
                    // The size text comes from DocumentStore rather than from a field of the
                    // document.
                    doc.put("size", DocumentStore.displaySizeForDocument(document));
                    docList.add(doc);
                }

                HashMap<String, Object> docsInType = new HashMap<String, Object>();
                docsInType.put("documents", docList);
                docsInType.put("document_type", documentType);
                documentTypeList.add(docsInType);
            }

            HashMap<String, Object> group = new HashMap<String, Object>();
            group.put("group_name", key);
            group.put("document_types", documentTypeList);
            groupsList.add(group);
        }

        HashMap<String, Object> templateValues = new HashMap<String, Object>();
        templateValues.put("groups", groupsList);

        StringBuilder buf = new StringBuilder();
        // The template is read line by line and newlines are added back. On an IOException the
        // trace is printed and whatever text was read, possibly none, is still rendered.
        try (InputStream html = getAssets().open("template/follow-up.mustache");
             BufferedReader in = new BufferedReader(new InputStreamReader(html))) {
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
                buf.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        MustacheRenderer renderer = new MustacheRenderer();
        String content = renderer.renderTemplate(buf.toString(), templateValues);

        Intent intent = new Intent(this, MessageActivity.class);
        // The message screen receives this action with the rendered text in EXTRA_TEXT.
        intent.setAction("com.syrirel.vsa.android.intent.action.SEND_MESSAGE");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(intent);
    }
}
