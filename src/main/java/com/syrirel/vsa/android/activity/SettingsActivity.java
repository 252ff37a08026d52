/*
 * Shows the offline-settings fragment for the current user and sets the settings header logo on
 * each resume; onSettingsSaved confirms a save with a short toast.
 */
package com.syrirel.vsa.android.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.solvera.anode.AnodeUser;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.OfflineSettingsFragment;

public class SettingsActivity extends BaseNavigationActivity {
    private OfflineSettingsFragment offlineSettingsFragment;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The fragment is built for whichever user AnodeUser.getCurrentUser returns when the
        // activity is created.
        offlineSettingsFragment = OfflineSettingsFragment.newInstance( AnodeUser.getCurrentUser() );
        getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, offlineSettingsFragment ).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getActionBar().setLogo( R.drawable.ic_settings_header );
    }

    public void onSettingsSaved() {
        Toast.makeText( getApplicationContext(), "Settings Saved", Toast.LENGTH_SHORT ).show();
    }
}
