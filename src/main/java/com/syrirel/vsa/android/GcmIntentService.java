/*
 * Handles incoming push messages on an IntentService worker thread. For a non-empty message of the
 * plain message type it posts a notification whose tap opens InitialActivity with a next_activity
 * extra. It then releases the wake lock held by the broadcast receiver.
 */
package com.syrirel.vsa.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.syrirel.vsa.android.activity.InitialActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	/**
	 * Every notification uses this one id, so a new message replaces the previous notification
	 * instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	
	public static final String TAG = "GCM VSA";

	private NotificationManager notificationManager;
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		
		// Determine the components of the intent.
		if (!extras.isEmpty()) {
			// Only non-empty extras of the plain message type post a notification; other types are
			// ignored but still release the wake lock below.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Post notification of received message.
				sendNotification(extras.getString("message"), extras.getString("collapse_key"));
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		
		// Release the wake lock requested by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void sendNotification(String message, String collapse_key) {
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent launchIntent = new Intent(this, InitialActivity.class);
		
		// collapse_key picks the screen: "playbook_posted" opens the playbook list, and anything
		// else, including null, opens the news list.
		if ("playbook_posted".equals(collapse_key)) {
			launchIntent.putExtra("next_activity", "PLAYBOOK_LIST");
		} else {
			launchIntent.putExtra("next_activity", "NEWS_LIST");
		}
		
		launchIntent.setAction(Long.toString(System.currentTimeMillis())); // Unique action so each notification gets its own PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);

		// The message text becomes the title, and the expanded text prompts the user to touch it.
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_fluke)
		        .setContentTitle(message)
		        .setStyle(new NotificationCompat.BigTextStyle()
		        .bigText("Touch to view"))
		        .setContentText("");
		
		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
