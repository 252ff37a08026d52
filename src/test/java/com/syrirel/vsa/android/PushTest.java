package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syrirel.vsa.android.activity.InitialActivity;
import com.syrirel.vsa.android.activity.NewsListActivity;
import com.syrirel.vsa.android.activity.PlaybooksListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push notifications: a message reaches the receiver, the service posts a notification, and
 * touching it opens the start screen at the playbooks or at the news.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void playbookPushOpensPlaybooksAndOtherPushesOpenNews() {
        AppDriver.startLoggedIn();

        Intent touch = Steps.push("New playbook: Thermal Imaging", "playbook_posted");
        assertEquals(InitialActivity.class.getName(), touch.getComponent().getClassName());
        assertTrue(AppDriver.launch(touch) instanceof PlaybooksListActivity);

        assertTrue(AppDriver.launch(Steps.push("DM-200 released", "update_posted")) instanceof NewsListActivity);
    }
}
