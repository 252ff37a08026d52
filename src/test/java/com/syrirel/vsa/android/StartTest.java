/*
 * Robolectric tests of the app's first screens, driven through AppDriver: a start without a
 * session lands on the login form, a login routes to the catalogue, the next_activity extra picks
 * the target screen, and failed logins or password resets show the server's messages in a dialog.
 * Tests type into the form fields and then tap, and read the outcome from the returned activity or
 * from the dialog on screen. The offline test clears the shared ConnectivityManager's active
 * network, delivers the alert broadcasts itself, then restores the network and replays a return to
 * the app.
 */
package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import com.syrirel.vsa.android.activity.CatalogListActivity;
import com.syrirel.vsa.android.activity.InitialActivity;
import com.syrirel.vsa.android.activity.LoginActivity;
import com.syrirel.vsa.android.activity.NewsListActivity;
import com.syrirel.vsa.android.activity.TrainingResourcesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Start and route, log in and reset a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void guestLandsOnLoginAndLoggingInOpensTheCatalogue() {
        Activity login = AppDriver.start();
        assertTrue(login instanceof LoginActivity);

        // Once credentials succeed, the tap lands on the catalogue and the login screen finishes
        // behind it.
        assertTrue(logIn(login, AppDriver.USER, AppDriver.PASSWORD) instanceof CatalogListActivity);
        assertTrue(login.isFinishing());
    }

    @Test
    public void nextActivityExtraPicksTrainingOrNews() {
        // Logs in first, since a start without a session lands on the login form, as the first
        // test shows.
        AppDriver.startLoggedIn();

        assertTrue(AppDriver.launch(initial("TRAINING_RESOURCES")) instanceof TrainingResourcesActivity);
        assertTrue(AppDriver.launch(initial("NEWS_LIST")) instanceof NewsListActivity);
    }

    @Test
    public void offlineStartShowsServerUnavailableAndStaysUntilTheNetworkIsBack() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the offline part.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);

        Activity start = AppDriver.start();
        // Must run after start, because the broadcasts it replays were sent while starting;
        // without it the dialog checked below is never shown.
        deliverAlertsTo(start);

        assertTrue(start instanceof InitialActivity);
        assertFalse(start.isFinishing());
        assertEquals("Server Unavailable", shadowOf(AppDriver.dialog()).getTitle());

        // The network comes back and the user returns to the app.
        shadowOf(manager).setActiveNetworkInfo(network);
        // Replays leaving the app and coming back, so the activity's lifecycle steps run again,
        // this time with the network present; only then does it route on to login and finish.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(start);
        instrumentation.callActivityOnStop(start);
        instrumentation.callActivityOnRestart(start);
        instrumentation.callActivityOnStart(start);
        instrumentation.callActivityOnResume(start);
        assertTrue(AppDriver.settle(start) instanceof LoginActivity);
        assertTrue(start.isFinishing());
    }

    @Test
    public void loginErrorsShowServerMessageOrActivationNotice() {
        Activity login = AppDriver.start();

        // A failed login returns the same login activity, and the server's error appears as the
        // dialog's message.
        assertSame(login, logIn(login, AppDriver.USER, "wrong"));
        assertEquals("Invalid e-mail address or password.", message());

        // Valid credentials for an account that is not yet ready give the activation notice
        // instead of routing on.
        assertSame(login, logIn(login, "pat.new@example.com", "Welcome123"));
        assertEquals("You will receive an activation email when your account is ready.", message());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordShowsDialogAndServerErrors() {
        // The returned activity is used below as the screen holding the reset form.
        Activity login = AppDriver.tap(AppDriver.start(), R.id.button_forgot_password);

        AppDriver.type(login, R.id.edit_username, "nobody@example.com");
        AppDriver.tap(login, R.id.button_reset_password);
        assertEquals("No account uses the e-mail address nobody@example.com.", message());

        AppDriver.type(login, R.id.edit_username, AppDriver.USER);
        AppDriver.tap(login, R.id.button_reset_password);
        AlertDialog dialog = AppDriver.dialog();
        assertEquals(login.getString(R.string.title_reset_password_dialog), shadowOf(dialog).getTitle());

        // Ok goes back to the login form.
        AppDriver.press(login, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.view(login, R.id.button_login).isShown());
    }

    /**
     * Hands the app's alert broadcasts to the receivers registered for them, with the registering
     * activity as the context, as a device does. Robolectric hands an ordered broadcast's
     * receivers the sender's base context instead, so the alert receiver (which needs the
     * activity to show its dialog) shows nothing there.
     */
    private static void deliverAlertsTo(Activity activity) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent alert : app.getBroadcastIntents()) {
            for (ShadowApplication.Wrapper receiver : app.getRegisteredReceivers()) {
                // Only the action is matched, so every receiver whose filter names the alert's
                // action gets it, and all other receivers are skipped.
                if (receiver.intentFilter.hasAction(alert.getAction())) {
                    receiver.broadcastReceiver.onReceive(activity, alert);
                }
            }
        }
        // Runs the work the receivers posted, so their dialog is showing before the caller asserts
        // on it.
        AppDriver.idle();
    }

    private static Intent initial(String nextActivity) {
        // The extra's value, such as TRAINING_RESOURCES or NEWS_LIST, names the screen the start
        // routes to.
        return new Intent(RuntimeEnvironment.getApplication(), InitialActivity.class)
                .putExtra("next_activity", nextActivity);
    }

    private static Activity logIn(Activity login, String user, String password) {
        AppDriver.type(login, R.id.edit_username, user);
        AppDriver.type(login, R.id.edit_password, password);
        // Returns whichever activity the tap lands on, so callers can compare it with login to
        // tell success from failure.
        return AppDriver.tap(login, R.id.button_login);
    }

    private static String message() {
        // Reads the dialog AppDriver.dialog() returns, so a dialog must already be showing.
        return shadowOf(AppDriver.dialog()).getMessage().toString();
    }
}
