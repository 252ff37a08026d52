/*
 * Builds an audit form: a header of company fields above a list with one section of audit
 * questions and one of photos, all backed by an AuditViewModel. newInstance sets the host
 * AuditActivity directly on the fragment and picks either a new audit built from questions alone
 * or an existing audit, which also sets editMode. Each header field writes its text into the view
 * model after every change, and adding or removing a photo rebuilds the whole list through
 * reloadAudit. Save and delete go through the view model with callbacks that move back to the UI
 * thread before telling the activity; location search and image capture are handed to the
 * activity.
 */
package com.syrirel.vsa.android.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeException;
import com.solvera.anode.AnodeObject;
import com.solvera.anode.CompletionCallback;
import com.syrirel.vsa.android.AuditViewModel;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.AuditActivity;
import com.syrirel.vsa.android.adapter.AuditImageListAdapter;
import com.syrirel.vsa.android.adapter.AuditQuestionListAdapter;
import com.syrirel.vsa.android.adapter.SectionedListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in fields set by newInstance; no arguments bundle is written.
 */
public class EditAuditFragment extends Fragment {

    /**
     * False for a new audit and true for an existing one; passed to the photo adapter and used to
     * show or hide the save item.
     */
    private Boolean editMode = false;

    /**
     * Set by newInstance rather than from the attached activity, so every use here depends on that
     * factory having run.
     */
    private AuditActivity context;
    public void setContext(AuditActivity context) { this.context = context; }

    public SectionedListAdapter listAdapter;
    public ListView listView;

    private ProgressBar progressBar;

    /**
     * The single source of form data: the text watchers write into it, and save, delete and the
     * photo list act on it.
     */
    AuditViewModel audit;

    /**
     * Collects the five header fields in the order name, street, city, state, zip; created again
     * on each onCreateView.
     */
    private List<TextView> inputs;

    /**
     * New audit: the view model is built from the question list alone, and editMode stays false.
     */
    public static EditAuditFragment newInstance(List<AnodeObject> questions, AuditActivity context) {
            EditAuditFragment f = new EditAuditFragment();
            f.setContext(context);
            f.audit = new AuditViewModel(questions);
            f.editMode = false;
            return f;
    }

    /**
     * Existing audit: the view model wraps the audit object and its questions, and editMode is
     * true.
     */
    public static EditAuditFragment newInstance(AnodeObject audit, List<AnodeObject> questions, AuditActivity context) {
        EditAuditFragment f = new EditAuditFragment();
        f.setContext(context);
        f.audit = new AuditViewModel(audit, questions);
        f.editMode = true;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {

        // Lets onCreateOptionsMenu run, so this fragment adds the edit_audit menu.
        setHasOptionsMenu(true);

        inputs = new ArrayList<TextView>();

        View rootView = inflater.inflate(R.layout.large_list, container, false);
        listView = (ListView)rootView.findViewById(R.id.large_list_view);

        progressBar = (ProgressBar)rootView.findViewById(R.id.large_list_progress_bar);
        progressBar.setVisibility(View.GONE);

        // Create header for form input
        View headerView = View.inflate(this.context, R.layout.edit_audit_company_information, null);
        // As a list header, the company form scrolls together with the questions and photos.
        listView.addHeaderView(headerView);

        // Bind input views
        companyNameEdit = headerView.findViewById(R.id.company_name_edit);
        inputs.add(companyNameEdit);

        String companyName = this.audit.getDistributorName();
        // Each field is filled before its watcher is added, so setting the stored value does not
        // write it straight back into the view model.
        if (companyName != null && companyName.length() > 0) {
            companyNameEdit.setText(companyName);
        }

        // afterTextChanged runs after each edit, so the view model always holds the field's latest
        // text, including a cleared field.
        companyNameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                audit.setDistributorName(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });


        businessSearch = headerView.findViewById(R.id.businessSearch);

        // The button only hands off to the activity through showLocationSearch.
        businessSearch.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.showLocationSearch();
            }
        });

        // Street, city, state and zip follow the name field's pattern: fill from the view model
        // when non-empty, then mirror each edit back.
        companyStreetEdit = headerView.findViewById(R.id.company_street_edit);
        inputs.add(companyStreetEdit);

        String companyStreet = this.audit.getDistributorStreet();
        if (companyStreet != null && companyStreet.length() > 0) {
            companyStreetEdit.setText(companyStreet);
        }

        companyStreetEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                audit.setDistributorStreet(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        companyCityEdit = headerView.findViewById(R.id.company_city_edit);
        inputs.add(companyCityEdit);

        String companyCity = this.audit.getDistributorCity();
        if (companyCity != null && companyCity.length() > 0) {
            companyCityEdit.setText(companyCity);
        }

        companyCityEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                audit.setDistributorCity(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        companyStateEdit = headerView.findViewById(R.id.company_state_edit);
        inputs.add(companyStateEdit);

        String companyState = this.audit.getDistributorState();
        if (companyState != null && companyState.length() > 0) {
            companyStateEdit.setText(companyState);
        }

        companyStateEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                audit.setDistributorState(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        companyZipEdit = headerView.findViewById(R.id.company_zip_edit);
        inputs.add(companyZipEdit);

        String companyZip = this.audit.getDistributorZip();
        if (companyZip != null && companyZip.length() > 0) {
            companyZipEdit.setText(companyZip);
        }

        companyZipEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                audit.setDistributorZip(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // Runs after the header is added, since it sets a fresh adapter on listView.
        reloadAudit();

        return rootView;
    }

    /**
     * Rebuilds both sections from the view model's current lists; called after any change to the
     * photo list.
     */
    private void reloadAudit() {
        List<SectionedListAdapter.ListSection> listSections = new ArrayList<SectionedListAdapter.ListSection>();

        AuditQuestionListAdapter questionAdapter = new AuditQuestionListAdapter(this.context, this.audit.getQuestions(), null);
        SectionedListAdapter.ListSection questionListSections = new SectionedListAdapter.ListSection(this.context.getResources().getString(R.string.audit_questions), questionAdapter);
        listSections.add(questionListSections);

        // editMode is passed to the photo adapter together with a listener that removes a photo.
        AuditImageListAdapter imageAdapter = new AuditImageListAdapter(this.context, editMode, this.audit.getImages(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ViewHolder sits on the clicked view's parent row, and its position indexes
                // the view model's image list. For example, position 2 removes the third photo,
                // then the rebuild shifts the later photos down by one.
                AuditImageListAdapter.ViewHolder viewHolder = (AuditImageListAdapter.ViewHolder)((View)view.getParent()).getTag();
                audit.removeImage(viewHolder.position);
                reloadAudit();
            }
        });
        SectionedListAdapter.ListSection imageListSection = new SectionedListAdapter.ListSection(this.context.getResources().getString(R.string.audit_photos), imageAdapter);
        listSections.add(imageListSection);

        this.listAdapter = new SectionedListAdapter(context, listSections);
        // The old adapter is replaced, and notifyDataSetChanged asks the list to redraw.
        this.listView.setAdapter(this.listAdapter);
        this.listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater ) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.edit_audit, menu);

        // An existing audit shows the save item only in edit mode, where its edits can be saved.
        if (!this.audit.isNew()) {
            MenuItem saveItem = menu.findItem(R.id.save_audit);
            if (saveItem != null) {
                // For example, an existing audit opened in edit mode shows the save item, while
                // one not in edit mode hides it; a new audit keeps the item as inflated.
                saveItem.setVisible(editMode);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set only when the screen starts, so later edits to the name field do not
        // change it until the next onStart.
        if (this.audit.isNew()) {
            getActivity().setTitle(R.string.new_audit);
        } else {
            String companyName = this.audit.getDistributorName();
            if (companyName != null && companyName.length() > 0) {
                getActivity().setTitle(companyName);
            } else {
                getActivity().setTitle(R.string.view_audit);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_photo) {
            this.context.showImageCapture();
            return true;
        } else if (item.getItemId() == R.id.save_audit) {

            this.audit.save(new CompletionCallback() {
                @Override
                public void done(Object object) {
                    // The callbacks may run off the main thread, so each one posts to the UI
                    // thread before touching the activity.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.onAuditSaved();
                        }
                    });
                }

                @Override
                public void fail(AnodeException e) {
                    // The message is read before posting, so the Runnable only captures a final
                    // String.
                    final String errorMessage = e.getMessage();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.onAuditSaveError(errorMessage);
                        }
                    });
                }
            });

            return true;
        } else if (item.getItemId() == R.id.delete_audit) {

            this.audit.delete(new CompletionCallback() {
                @Override
                public void done(Object object) {
                    // The activity is told on the UI thread once the view model reports that the
                    // deletion finished.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.onAuditDeleted();
                        }
                    });
                }
            });

            return true;
        } else {
            // Unhandled ids go to the superclass, which returns false.
            return super.onOptionsItemSelected(item);
        }
    }

    public void onImageCaptured(Uri documentUri) {
        // The list is rebuilt so the new photo shows at once.
        this.audit.addImage(documentUri);
        this.reloadAudit();
    }

    /**
     * The same action as the header's search button, available to callers outside the fragment.
     */
    public void onLocationSearch() {
        this.context.showLocationSearch();
    }

    /**
     * Public so code outside the fragment can read or set the header views; they stay null until
     * onCreateView runs.
     */
    public TextView companyNameEdit;
    public Button businessSearch;
    public TextView companyStreetEdit;
    public TextView companyCityEdit;
    public TextView companyStateEdit;
    public TextView companyZipEdit;

}
