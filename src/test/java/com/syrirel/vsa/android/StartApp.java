package com.syrirel.vsa.android;

import android.app.Activity;

import com.syrirel.vsa.android.activity.InitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import places.PlacesServer;

/**
 * The start command (see the README), not a test: the host launches InitialActivity as a user
 * does, on the stand-in backend's seed data, optionally logs in with -Dstart.user and
 * -Dstart.password, then prints where the app lands and writes a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PlacesServer.start(18089);
        String user = System.getProperty("start.user");
        Activity landed = AppDriver.start();
        if (user != null && !user.isEmpty()) {
            AppDriver.type(landed, R.id.edit_username, user);
            AppDriver.type(landed, R.id.edit_password, System.getProperty("start.password", ""));
            landed = AppDriver.tap(landed, R.id.button_login);
        }
        File png = AppDriver.screenshot(landed, new File("target/start.png"));
        // The screens show their titles in the action bar.
        CharSequence title = landed.getActionBar() != null ? landed.getActionBar().getTitle() : landed.getTitle();
        System.out.println("Started " + InitialActivity.class.getSimpleName() + "; landed on "
                + landed.getClass().getSimpleName() + " \"" + title + "\"; screenshot "
                + png.getAbsolutePath());
    }
}
