package com.syrirel.vsa.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.syrirel.vsa.android.activity.InitialActivity;
import com.syrirel.vsa.android.model.NavigationItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drives the app as a user does: starts the launcher, follows each screen the app starts (by
 * class or by implicit action, resolved through the manifest), and types into and taps views.
 */
public final class AppDriver {

    /** Seed users of the stand-in backend (stubs/anode/data.json). */
    public static final String USER = "alex.rep@example.com";
    public static final String PASSWORD = "Sales123";

    private AppDriver() {
    }

    /** Runs everything posted to the main looper, including the backend's callbacks. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the launcher activity and follows the screens it opens; returns where it lands. The
     * user has allowed the app to use the location, as the permission dialog asks.
     */
    public static Activity start() {
        // One document store per process: this test's application starts with a new one.
        ReflectionHelpers.setStaticField(DocumentStore.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return launch(new Intent(RuntimeEnvironment.getApplication(), InitialActivity.class));
    }

    /** Starts the launcher, logs in with the seed user and returns the screen that opens. */
    public static Activity startLoggedIn() {
        Activity login = start();
        type(login, R.id.edit_username, USER);
        type(login, R.id.edit_password, PASSWORD);
        return tap(login, R.id.button_login);
    }

    /** Launches the activity the intent resolves to, then follows whatever it starts. */
    public static Activity launch(Intent intent) {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass(intent), intent).setup();
        return settle(controller.get());
    }

    /** Launches the next activity the app asked to start, if any, and returns the last one. */
    public static Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /** The activity class an intent resolves to, explicit or by the manifest's intent filters. */
    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0);
            if (info == null) {
                throw new AssertionError("No activity for " + intent);
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the drawer row with this title and returns the screen it opens. */
    public static Activity drawer(Activity activity, String title) {
        ListView rows = (ListView) view(activity, R.id.left_drawer);
        for (int i = 0; i < rows.getCount(); i++) {
            if (title.equals(((NavigationItem) rows.getItemAtPosition(i)).getTitle())) {
                return row(activity, R.id.left_drawer, i);
            }
        }
        throw new AssertionError("No drawer row " + title);
    }

    /** Taps row {@code position} (headers included) of the list with this id, as a user does. */
    public static Activity row(Activity activity, int listId, int position) {
        ListView list = (ListView) view(activity, listId);
        shadowOf(list).populateItems();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        // Some adapters give each row its own click listener instead of the list's.
        if (!row.hasOnClickListeners() || !row.performClick()) {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        return settle(activity);
    }

    /** Chooses the options-menu item with this id, as a tap in the action bar does. */
    public static Activity menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        return settle(activity);
    }

    /** The newest dialog shown, or null. */
    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the newest dialog (e.g. DialogInterface.BUTTON_POSITIVE). */
    public static Activity press(Activity activity, int which) {
        dialog().getButton(which).performClick();
        return settle(activity);
    }

    /** The device's current location, as its location service reports it. */
    public static void locateAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Lets the app work, then follows any screen it opened. */
    public static Activity settle(Activity activity) {
        idle();
        Activity next = follow();
        return next != null ? next : activity;
    }

    /** Types text into the view with this id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** Taps the view with this id, lets the app work, and follows any screen it opens. */
    public static Activity tap(Activity activity, int id) {
        view(activity, id).performClick();
        return settle(activity);
    }

    /** The shown view with this id. */
    public static View view(Activity activity, int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new AssertionError("No view " + activity.getResources().getResourceName(id));
        }
        return view;
    }

    /** Draws the activity's window into a PNG file, as a user would see it. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
