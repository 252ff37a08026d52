package com.syrirel.vsa.android.activity;

import android.os.Bundle;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.DocumentListFragment;
import com.syrirel.vsa.android.fragment.PlaybooksListFragment;

/**
 * Lists playbooks by name and pushes a playbook's documents over the list. It has no drawer item
 * and is only started by intent: a playbook push opens it.
 */
public class PlaybooksListActivity extends BaseNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new PlaybooksListFragment())
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(R.string.playbooks_list_activity_title);
    }

    public void showPlaybookDetail(AnodeObject playbook) {
        trackEvent("View Playbook");

        // The playbook's name is the documents' context, and back returns to the playbooks.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame,
                        DocumentListFragment.newInstance(playbook.getList("documents"), playbook.getString("name")))
                .addToBackStack(null)
                .commit();
    }
}
