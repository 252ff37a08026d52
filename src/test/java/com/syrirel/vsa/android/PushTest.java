package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.syrirel.vsa.android.activity.InitialActivity;
import com.syrirel.vsa.android.activity.NewsListActivity;
import com.syrirel.vsa.android.activity.TrainingResourcesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push notifications (J32): a message reaches the receiver, the service posts a notification, and
 * touching it opens the start screen at training resources or at the news.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void playbookPushOpensTrainingAndOtherPushesOpenNews() {
        AppDriver.startLoggedIn();

        Intent touch = push("New playbook: Thermal Imaging", "playbook_posted");
        assertEquals(InitialActivity.class.getName(), touch.getComponent().getClassName());
        assertTrue(AppDriver.launch(touch) instanceof TrainingResourcesActivity);

        assertTrue(AppDriver.launch(push("DM-200 released", "update_posted")) instanceof NewsListActivity);
    }

    /**
     * Sends a push message as the push service does; runs the service the receiver starts; returns
     * the intent the user's touch on the posted notification sends.
     */
    private static Intent push(String message, String collapseKey) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("message", message)
                .putExtra("collapse_key", collapseKey));
        AppDriver.idle();
        Intent work = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GcmIntentService.class, work).create().handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals(message, shadowOf(notification).getContentTitle());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
