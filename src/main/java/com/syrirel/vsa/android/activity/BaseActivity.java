package com.syrirel.vsa.android.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.solvera.anode.AnodeUser;
import com.syrirel.vsa.android.DocumentStore;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.util.Alerts;
import com.syrirel.vsa.android.util.AppVariantManager;

import org.json.JSONObject;

/**
 * Base of every screen. Sets a content view holding R.id.content_frame, shows alerts and passes
 * finished downloads to the document store while resumed, and sends analytics events.
 */
public class BaseActivity extends FragmentActivity {

    private static final String MIXPANEL_TOKEN = "com.syrirel.vsa.android.MIXPANEL_TOKEN";
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * Exported, because the download-complete broadcast comes from the download provider, not
     * from this app.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadComplete(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens that set no layout of their own replace their fragments into content_frame.
        setContentView(R.layout.base_content);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Alerts.register(this);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Alerts.unregister(this);
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Lets the document store record the downloaded file. Subclasses call super, then update
     * their views.
     */
    protected void onDownloadComplete(Intent intent) {
        DocumentStore.getInstance(this).onDownloadComplete(intent);
    }

    protected void trackEvent(String event) {
        getMixpanelAPI().track(event);
    }

    protected void trackEvent(String event, JSONObject properties) {
        getMixpanelAPI().track(event, properties);
    }

    /**
     * The token is a manifest setting, as are the endpoints Mixpanel reads itself.
     */
    protected MixpanelAPI getMixpanelAPI() {
        String token = null;
        try {
            token = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(MIXPANEL_TOKEN);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().toString(), "getMixpanelAPI", e);
        }
        return MixpanelAPI.getInstance(this, token, false);
    }

    /**
     * Ties later events to the logged-in user, or starts a fresh anonymous identity after logout.
     */
    protected void resetMixpanelApi() {
        if (AnodeUser.isLoggedIn()) {
            getMixpanelAPI().identify(AnodeUser.getCurrentUser().getString("email"));
        } else {
            getMixpanelAPI().reset();
        }
    }

    /**
     * Starts the routing screen as a new task, so no screen of the old session stays behind it.
     */
    protected void startMainActivity() {
        Intent intent = new Intent(this, InitialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void performFirstLaunchTasks() {
        // InitialActivity fetches the variant through getInstance right after this.
        AppVariantManager.initialize(getApplicationContext());
    }

    protected void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * True when some activity can open the intent, so startActivity will not throw.
     */
    public boolean intentWillBeHandled(Intent intent) {
        return intent.resolveActivity(getPackageManager()) != null;
    }
}
