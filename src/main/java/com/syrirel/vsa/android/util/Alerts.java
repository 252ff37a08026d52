/*
 * Shows simple one-button alert dialogs, either directly on an Activity or through a broadcast.
 * register attaches an AlertReceiver to an Activity and records it in a static map so unregister
 * can find and remove it later. broadcastAlert sends an intent to this app's package, and each
 * registered receiver turns it into a dialog on its Activity through showAlert.
 */
package com.syrirel.vsa.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;

public class Alerts {

    public static final String INTENT_SHOW_ALERT = "com.solvera.vsa.android.show_alert";

    /**
     * Keyed by Activity. An entry lasts from register until a successful unregister and holds a
     * reference to that Activity for that whole time.
     */
    private static HashMap<Activity, AlertReceiver> registrations = new HashMap<Activity, AlertReceiver>();

    public static void showError(final Activity context) {
        Alerts.showAlert(context, "Error", "An error has occurred.");
    }

    public static void showError(final Activity context, String message) {
        Alerts.showAlert(context, "Error", message);
    }

    public static void register(final Activity activity) {
        IntentFilter filter = new IntentFilter(INTENT_SHOW_ALERT);
        AlertReceiver receiver = new AlertReceiver();
        // From Android 13 a runtime receiver must declare whether it is exported; declaring it not
        // exported keeps other apps from delivering this intent to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }

        registrations.put(activity, receiver);
    }

    public static void unregister(final Activity activity) {
        try {
            AlertReceiver receiver = registrations.get(activity);
            if (receiver != null) {
                // If unregisterReceiver throws, the exception is swallowed and the map entry is
                // left in place.
                activity.unregisterReceiver(receiver);
                registrations.remove(activity);
            }
        } catch(Exception e) {
            // do nothing if there is a problem
        }
    }

    public static void broadcastAlert(final Context context, final String title, final String message) {
        Intent intent = new Intent(INTENT_SHOW_ALERT);
        // Limits delivery to this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("message", message);

        context.sendOrderedBroadcast(intent, null);
    }

    public static void showAlert(final Activity context, final String title, final String message) {
        // Posting to the UI thread lets callers on any thread show a dialog.
        context.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                // With a null message the dialog shows only the title and the Ok button, and
                // pressing Ok just closes it.
                if (message != null) {
                    builder.setMessage(message);
                }
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            }
        });
    }

    public static class AlertReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // The cast relies on register having registered each receiver through an Activity.
                // A failed cast or missing extras is swallowed below, and no dialog appears.
                Activity activity = (Activity)context;

                Bundle extra = intent.getExtras();
                String title = extra.getString("title");
                String message = extra.getString("message");

                Alerts.showAlert(activity, title, message);
            } catch(Exception e) {

            }
        }
    }
}
