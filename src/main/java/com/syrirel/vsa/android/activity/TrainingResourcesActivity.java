/*
 * Runs a three-level drill-down. The handles fragment is shown first, startTrainingResList opens
 * the list for a handle name, and startTrainingResDocumentList opens the documents for a resource
 * type. The two deeper screens are added to the back stack, so Back walks up one level at a time.
 */
package com.syrirel.vsa.android.activity;

import android.os.Bundle;
import android.view.Menu;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.TrainingResDocumentListFragment;
import com.syrirel.vsa.android.fragment.TrainingResHandlesFragment;
import com.syrirel.vsa.android.fragment.TrainingResListFragment;

public class TrainingResourcesActivity extends BaseNavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new TrainingResHandlesFragment() ).commit();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        super.onCreateOptionsMenu( menu );

        return true;
    }

    public void startTrainingResList( String handleName ) {
        getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, TrainingResListFragment.newInstance(handleName) ).addToBackStack(null).commit();
    }

    public void startTrainingResDocumentList( AnodeObject resType ) {
        getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, TrainingResDocumentListFragment.newInstance( resType ) ).addToBackStack(null).commit();
    }
}
