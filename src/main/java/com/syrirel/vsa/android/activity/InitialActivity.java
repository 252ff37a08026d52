/*
 * Launch router. It checks the network, runs the first-launch tasks once a connection exists, then
 * on resume sends a logged-in user to a start screen chosen by an intent extra, or a guest to the
 * login action, and finishes. While offline it broadcasts an alert, stays open and checks again on
 * the next resume. isConnected is shared between onCreate and onResume, so the first-launch tasks
 * run at most once per instance. Every start method records an event and launches an implicit
 * intent with clear-top, clear-task and no-animation flags.
 */
package com.syrirel.vsa.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.solvera.anode.AnodeUser;
import com.solvera.anode.CompletionCallback;
import com.syrirel.vsa.android.util.Alerts;
import com.syrirel.vsa.android.util.AppVariantManager;

/**
 * First activity for app. Used to determine what windows to launch based on connectivity and authentication.
 *
 */
public class InitialActivity extends BaseActivity {
    /**
     * Set in onCreate; onResume checks the network again while it is false.
     */
    private boolean isConnected = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check network connectivity before showing next view
        ConnectivityManager cm =
                (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        // no connection, no point in continuing, wait for onResume
        if(!isConnected) {
            return;
        }

        performFirstLaunchTasks();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The network is checked again on each return while it was down, and the first launch
        // tasks run once it is back.
        if (!isConnected) {
            NetworkInfo activeNetwork = ((ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                performFirstLaunchTasks();
            }
        }

        // Returning here skips finish, so the activity stays and the next resume checks the
        // network again.
        if (!isConnected) {
            Alerts.broadcastAlert(this, "Server Unavailable", "Unable to communicate with the Fluke server. Please check your internet connection.");
            return;
        }

        // Runs on every connected resume before routing.
        resetMixpanelApi();

        if (AnodeUser.isLoggedIn()) {
            // Pull next activity from intent extras

            Bundle extras = getIntent().getExtras();
            // "next_activity" picks the start screen: "TRAINING_RESOURCES" opens training,
            // "PLAYBOOK_LIST" the playbooks, any other value opens news, and no value opens the
            // logged-in home.
            String nextActivity = null;
            if (extras != null) {
                nextActivity = extras.getString("next_activity");
                Log.i("",extras.toString());
                if (nextActivity != null) {
                    Log.i("",nextActivity);
                }
            }
            else
                Log.i("","No bundle");

            final String activity = nextActivity;
            // The start screen is chosen only in done, after the app variant fetch, and no failure
            // method is overridden here. finish below runs right after the fetch is requested,
            // without waiting for this callback.
            AppVariantManager.getInstance().fetchAppVariant(new CompletionCallback() {
                @Override
                public void done(Object object) {
                    if(activity != null)
                    {
                         if(activity.equals("TRAINING_RESOURCES"))
                             startTrainingResourcesActivity();
                         else if(activity.equals("PLAYBOOK_LIST"))
                             startPlaybooksListActivity();
                         else
                             startNewsActivity();
                    }
                    else {
                        InitialActivity.this.startLoggedInActivity();
                    }
                }
            });


        } else {
            startGuestActivity();
        }

        // Reached in both the logged-in and the guest case.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs, and it does not call setIntent, so getIntent in onResume still returns the
        // intent that started the activity.
        Log.i("",intent.toString());
    }

    public void startLoggedInActivity() {
        trackEvent("Products");
        Intent intent = new Intent();
        intent.setAction("com.syrirel.vsa.android.LOGGED_IN");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }
    public void startNewsActivity() {
        trackEvent("What's New");
        Intent intent = new Intent();
        intent.setAction("com.syrirel.vsa.android.intent.action.NEWS_LIST");
        // Sets the "navigationDrawerItemActive" extra for the news screen; the training intent
        // sets it too, but the logged-in, playbook and guest intents do not.
        intent.putExtra("navigationDrawerItemActive", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);

    }
    public void startTrainingResourcesActivity() {
        trackEvent("Training Resources");
        Intent intent = new Intent();
        intent.setAction("com.syrirel.vsa.android.intent.action.TRAINING_RESOURCES");
        intent.putExtra("navigationDrawerItemActive", 9);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);

    }
    public void startPlaybooksListActivity() {
        trackEvent("Playbooks");
        Intent intent = new Intent();
        intent.setAction("com.syrirel.vsa.android.intent.action.PLAYBOOK_LIST");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);

    }
    public void startGuestActivity() {
        trackEvent("View Login");
        Intent intent = new Intent();
        intent.setAction("com.syrirel.vsa.android.GUEST");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }


}
