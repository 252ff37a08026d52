package com.syrirel.vsa.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solvera.anode.AnodeObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Steps shared by the catalogue, document, news, media and offline-settings tests: the lists a
 * screen shows (pager pages included) read as the user sees them, the action bar's menu, screens
 * that hand over to outside apps, the download queue and the message outbox.
 */
final class Screens {

    private Screens() {
    }

    /** Every list the activity's window holds, in layout order (each pager page's list too). */
    static List<ListView> lists(Activity activity) {
        List<ListView> lists = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lists);
        return lists;
    }

    private static void collect(View view, List<ListView> lists) {
        if (view instanceof ListView) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** A sectioned list as shown: each section header with the titles of its rows. */
    static Map<String, List<String>> sections(ListView list) {
        Map<String, List<String>> sections = new LinkedHashMap<>();
        List<String> rows = null;
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView header = row.findViewById(R.id.section_title_text);
            TextView title = row.findViewById(R.id.title_text);
            if (header != null) {
                rows = new ArrayList<>();
                sections.put(header.getText().toString(), rows);
            } else if (title != null) {
                rows.add(title.getText().toString());
            }
        }
        return sections;
    }

    /** Expected sections from header, rows, header, rows...; equal to any order of them. */
    @SuppressWarnings("unchecked")
    static Map<String, List<String>> sectionsOf(Object... headersAndRows) {
        Map<String, List<String>> sections = new LinkedHashMap<>();
        for (int i = 0; i < headersAndRows.length; i += 2) {
            sections.put((String) headersAndRows[i], (List<String>) headersAndRows[i + 1]);
        }
        return sections;
    }

    /** The labels of the screen's tabs. */
    static List<String> tabs(Activity activity) {
        TabWidget tabs = (TabWidget) AppDriver.view(activity, android.R.id.tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.add(text(tabs.getChildTabViewAt(i), R.id.textView));
        }
        return labels;
    }

    /** The text of the view with this id inside a row. */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row with this title, leaving whatever it starts unfollowed. */
    static void tapRow(ListView list, String title) {
        Steps.row(list, title).performClick();
        AppDriver.idle();
    }

    /** Launches the screen the intent names without following what it starts (outside apps). */
    static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(AppDriver.activityClass(intent), intent).setup().get();
        AppDriver.idle();
        return activity;
    }

    /** The next screen the app asked for. */
    static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        return intent;
    }

    /** The options menu as the action bar builds it, from the activity and its fragments. */
    static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** The HTML last loaded into the web view with this id. */
    static String html(Activity activity, int id) {
        return shadowOf((WebView) AppDriver.view(activity, id)).getLastLoadDataWithBaseURL().data;
    }

    /** The downloads queued with the download manager: each request's id and URL. */
    static Map<Long, String> downloads() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Map<Long, String> downloads = new LinkedHashMap<>();
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                downloads.put(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)),
                        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
            }
        }
        return downloads;
    }

    /**
     * The document store is the app's one per process; a test's new Application gets a new one,
     * reading that application's files.
     */
    static DocumentStore newDocumentStore() {
        ReflectionHelpers.setStaticField(DocumentStore.class, "instance", null);
        return DocumentStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The document with this id as the backend holds it. */
    static AnodeObject document(long id) {
        for (AnodeObject document : Steps.stored("document")) {
            if (document.getObjectId() == id) {
                return document;
            }
        }
        throw new AssertionError("No document " + id);
    }

    /** Addresses and sends the previewed message; returns what the backend's outbox holds. */
    static AnodeObject send(Activity message, String to) {
        AppDriver.type(message, R.id.mail_to, to);
        AppDriver.menu(message, R.id.send_message);
        assertTrue(message.isFinishing());
        List<AnodeObject> outbox = Steps.stored("outbox");
        assertTrue("outbox " + outbox.size(), outbox.size() == 1);
        return outbox.get(0);
    }
}
