package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.CompletionCallback;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.activity.LocationSearchActivity;
import com.syrirel.vsa.android.activity.SimpleSelectionActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Steps shared by the resource, audit, follow-up, opportunity and picker tests: reading and
 * tapping list rows, answering the screens and outside apps (camera, scanner) the app starts for
 * a result, as they answer, reading what the stand-in backend stored, and push messages.
 */
final class Steps {

    private Steps() {
    }

    /**
     * Lets a display frame pass: views are laid out (pager pages made) and menus built on a
     * frame, after the work posted to the main thread has run.
     */
    static void frame() {
        AppDriver.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The titles (R.id.title_text) of the list's rows, in order; headers without one are skipped. */
    static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView title = adapter.getView(i, null, list).findViewById(R.id.title_text);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row view with this title, as the list draws it. */
    static View row(ListView list, String title) {
        return row(list, R.id.title_text, title);
    }

    /** The row view whose text view with this id shows the text. */
    static View row(ListView list, int textId, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView shown = row.findViewById(textId);
            if (shown != null && text.contentEquals(shown.getText())) {
                return row;
            }
        }
        throw new AssertionError("No row " + text + " in " + rows(list));
    }

    /** The text the view with this id shows. */
    static String text(Activity activity, int id) {
        return ((TextView) AppDriver.view(activity, id)).getText().toString();
    }

    /** Taps the row with this title (its own click listener) and follows any screen it opens. */
    static Activity tapRow(Activity activity, ListView list, String title) {
        row(list, title).performClick();
        return AppDriver.settle(activity);
    }

    /** The shown list with this id. */
    static ListView list(Activity activity, int id) {
        return (ListView) AppDriver.view(activity, id);
    }

    /** Chooses a menu item whose result is an outside app's screen: nothing is followed. */
    static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        AppDriver.idle();
    }

    /** Taps a view that starts a screen for a result, without following it. */
    static void tap(Activity activity, int id) {
        AppDriver.view(activity, id).performClick();
        AppDriver.idle();
    }

    /** The intent of the screen the activity started last (taken off the started lists). */
    static Intent started(Activity activity) {
        shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        return intent;
    }

    /**
     * The started screen answers: the activity stops while it shows, gets the result, and comes
     * back to the front, as on a device.
     */
    static Activity answer(Activity activity, Intent request, int resultCode, Intent data) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        shadowOf(activity).receiveResult(request, resultCode, data);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        return AppDriver.settle(activity);
    }

    /** Hands the result a finished screen (started for a result and followed) back to its caller. */
    static Activity answer(Activity activity, Activity finished) {
        assertTrue(finished.isFinishing());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        return answer(activity, request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The user leaves the activity for a moment (another app in front) and comes back to it. */
    static void resume(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        AppDriver.idle();
    }

    /**
     * The system recreates the activity, as on a rotation: it saves its state, is destroyed, and a
     * new instance starts from that state and its fragments. Returns the new instance.
     */
    static Activity recreate(Activity activity) {
        activity.recreate();
        AppDriver.idle();
        ActivityController<? extends Activity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        return AppDriver.settle(controller.get());
    }

    /** Taps the picker view; the option picker offers the option and it is chosen. */
    static void choose(Activity activity, int viewId, String option) {
        tap(activity, viewId);
        Intent request = started(activity);
        assertEquals(SimpleSelectionActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(Arrays.asList(request.getStringArrayExtra(SimpleSelectionActivity.OPTIONS)).contains(option));
        answer(activity, request, Activity.RESULT_OK, new Intent().putExtra(SimpleSelectionActivity.SELECTED_OPTION, option));
    }

    /** Taps the place search view; the place search answers with this place's details. */
    static void place(Activity activity, int viewId, String name, String vicinity, double lat, double lng)
            throws JSONException {
        tap(activity, viewId);
        Intent request = started(activity);
        assertEquals(LocationSearchActivity.class.getName(), request.getComponent().getClassName());
        JSONObject place = new JSONObject().put("name", name).put("vicinity", vicinity).put("geometry",
                new JSONObject().put("location", new JSONObject().put("lat", lat).put("lng", lng)));
        answer(activity, request, Activity.RESULT_OK,
                new Intent().putExtra(LocationSearchActivity.SELECTED_PLACE, place.toString()));
    }

    /** A new fix comes from the device's location service, after the screen asked for updates. */
    static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /**
     * The camera app, opened by the step, takes a picture into the file the intent names and
     * answers OK.
     */
    static void takePhoto(Activity activity, Runnable openCamera) throws IOException {
        // The platform hands a file:// output to the media scanner before the camera opens.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        openCamera.run();
        Intent request = started(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        File file = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(activity, request, Activity.RESULT_OK, new Intent());
    }

    /**
     * Host set-up, not a stand-in of the app's: the device's media provider, which the host
     * lacks. A scanned file is handed back as itself (a device hands back a content Uri of the
     * same file), so the camera writes the file the app named.
     */
    public static final class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The user submits a query in a search screen: the system hands it a search intent. */
    static void search(Activity activity, String query) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnNewIntent(activity,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        instrumentation.callActivityOnResume(activity);
        AppDriver.idle();
    }

    /** Waits (for work on other threads, such as web requests) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            AppDriver.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Sends a push message as the push service does; runs the service the receiver starts; returns
     * the intent the user's touch on the posted notification sends.
     */
    static Intent push(String message, String collapseKey) {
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

    /** The records of the class the logged-in user sees in the backend. */
    static List<AnodeObject> stored(String className) {
        final List<AnodeObject> found = new ArrayList<>();
        new AnodeQuery(className).findAllObjects(new ObjectsResultCallback() {
            @Override
            public void done(List<AnodeObject> objects) {
                found.addAll(objects);
            }
        });
        AppDriver.idle();
        return found;
    }

    /** The stored record of the class with this value in the field, or null. */
    static AnodeObject stored(String className, String field, String value) {
        for (AnodeObject object : stored(className)) {
            if (value.equals(object.getString(field))) {
                return object;
            }
        }
        return null;
    }

    /** The record is saved to the backend, as another user or the back office would. */
    static void save(AnodeObject record) {
        record.save(new CompletionCallback() {
            @Override
            public void done(Object saved) {
            }
        });
        AppDriver.idle();
    }
}
