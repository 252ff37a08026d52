package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.syrirel.vsa.android.activity.CatalogListActivity;
import com.syrirel.vsa.android.activity.InitialActivity;
import com.syrirel.vsa.android.activity.LoginActivity;
import com.syrirel.vsa.android.activity.NewsListActivity;
import com.syrirel.vsa.android.activity.TrainingResourcesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Start and route (J1), log in (J2) and reset a forgotten password (J3).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void guestLandsOnLoginAndLoggingInOpensTheCatalogue() {
        Activity login = AppDriver.start();
        assertTrue(login instanceof LoginActivity);

        assertTrue(logIn(login, AppDriver.USER, AppDriver.PASSWORD) instanceof CatalogListActivity);
        assertTrue(login.isFinishing());
    }

    @Test
    public void nextActivityExtraPicksTrainingOrNews() {
        AppDriver.startLoggedIn();

        assertTrue(AppDriver.launch(initial("TRAINING_RESOURCES")) instanceof TrainingResourcesActivity);
        assertTrue(AppDriver.launch(initial("NEWS_LIST")) instanceof NewsListActivity);
    }

    @Test
    @Config(shadows = ReceiverGetsRegisteringContext.class)
    public void offlineStartShowsServerUnavailableAndStays() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);

        Activity start = AppDriver.start();

        assertTrue(start instanceof InitialActivity);
        assertFalse(start.isFinishing());
        assertEquals("Server Unavailable", shadowOf(AppDriver.dialog()).getTitle());
    }

    @Test
    public void loginErrorsShowServerMessageOrActivationNotice() {
        Activity login = AppDriver.start();

        assertSame(login, logIn(login, AppDriver.USER, "wrong"));
        assertEquals("Invalid e-mail address or password.", message());

        assertSame(login, logIn(login, "pat.new@example.com", "Welcome123"));
        assertEquals("You will receive an activation email when your account is ready.", message());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordShowsDialogAndServerErrors() {
        Activity login = AppDriver.tap(AppDriver.start(), R.id.button_forgot_password);

        AppDriver.type(login, R.id.edit_username, "nobody@example.com");
        AppDriver.tap(login, R.id.button_reset_password);
        assertEquals("No account uses the e-mail address nobody@example.com.", message());

        AppDriver.type(login, R.id.edit_username, AppDriver.USER);
        AppDriver.tap(login, R.id.button_reset_password);
        AlertDialog dialog = AppDriver.dialog();
        assertEquals(login.getString(R.string.title_reset_password_dialog), shadowOf(dialog).getTitle());

        AppDriver.press(login, DialogInterface.BUTTON_POSITIVE);
        AppDriver.view(login, R.id.button_login);
    }

    /**
     * Host configuration, not a stand-in: on a device a receiver registered through an activity
     * receives that activity as its context (the outer context); Robolectric hands it the
     * activity's ContextImpl, so the app's alert receiver could not show its dialog.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ReceiverGetsRegisteringContext extends ShadowContextImpl {

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
            Intent sticky = super.registerReceiver(receiver, filter, flags);
            for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (wrapper.broadcastReceiver == receiver) {
                    wrapper.context = ReflectionHelpers.callInstanceMethod(wrapper.context, "getOuterContext");
                }
            }
            return sticky;
        }
    }

    private static Intent initial(String nextActivity) {
        return new Intent(RuntimeEnvironment.getApplication(), InitialActivity.class)
                .putExtra("next_activity", nextActivity);
    }

    private static Activity logIn(Activity login, String user, String password) {
        AppDriver.type(login, R.id.edit_username, user);
        AppDriver.type(login, R.id.edit_password, password);
        return AppDriver.tap(login, R.id.button_login);
    }

    private static String message() {
        return shadowOf(AppDriver.dialog()).getMessage().toString();
    }
}
