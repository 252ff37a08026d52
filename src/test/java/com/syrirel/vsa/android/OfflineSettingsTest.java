/*
 * Drives the offline settings screen end to end under Robolectric. It seeds a document store,
 * fakes the free space of the directory the documents go to, and opens the screen from the drawer.
 * It then checks the storage label and the per-list size labels, turns two manuals switches on,
 * and saves. Async work is made to run inline, so the downloads queued by the save can be read
 * right after it. SIZES and KB are read in step, so their orders must match.
 */
package com.syrirel.vsa.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;

/** Offline settings and the sync they start. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSettingsTest {

    /**
     * Per list (top 20, new, all products) the size labels of brochures, manuals, datasheets,
     * presentations and videos; each has its switch beside it.
     */
    private static final int[] SIZES = {
        R.id.top_20_products_brochures_size, R.id.top_20_products_manuals_size, R.id.top_20_products_datasheets_size,
        R.id.top_20_products_sales_presentations_size, R.id.top_20_products_videos_size,
        R.id.new_products_brochures_size, R.id.new_products_manuals_size, R.id.new_products_datasheets_size,
        R.id.new_products_sales_presentations_size, R.id.new_products_videos_size,
        R.id.all_products_brochures_size, R.id.all_products_manuals_size, R.id.all_products_datasheets_size,
        R.id.all_products_sales_presentations_size, R.id.all_products_videos_size,
    };
    /** The kilobytes of the seed documents each list brings, in the order of SIZES. */
    private static final long[] KB = {1024, 5120, 1152, 9216, 51200, 1324, 2048, 1152, 5120, 30720, 1324, 5120, 1408, 9216, 51200};
    @Test
    public void settingsShowStorageAndListSizesAndSavingQueuesTheChosenDocuments() {
        Context app = RuntimeEnvironment.getApplication();
        Screens.newDocumentStore();
        // Runs each AsyncTask on the calling thread. The size figures and the downloads queued on
        // save are therefore in place when the following lines read them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The last figure is the available block count. The storage label must show 25000 blocks
        // times ShadowStatFs.BLOCK_SIZE, formatted as the next assertion does.
        ShadowStatFs.registerStats(app.getExternalFilesDir("document_store"), 100000, 50000, 25000);

        Activity settings = AppDriver.drawer(AppDriver.startLoggedIn(), "Offline Settings");
        assertEquals("Offline Settings", settings.getActionBar().getTitle());
        assertEquals(Formatter.formatFileSize(app, 25000L * ShadowStatFs.BLOCK_SIZE), text(settings, R.id.available_storage));
        for (int i = 0; i < SIZES.length; i++) {
            // KB holds kilobytes, so each entry is scaled to bytes before formatting: 1024 KB
            // becomes 1048576 bytes. The resource entry name is the failure message, naming the
            // label that differs.
            assertEquals(settings.getResources().getResourceEntryName(SIZES[i]),
                    Formatter.formatFileSize(app, KB[i] * 1024), text(settings, SIZES[i]));
        }
        for (int size : SIZES) {
            // Each switch id is found from its label's name. For example,
            // new_products_manuals_size becomes new_products_manuals_switch, which is then looked
            // up as an id in the app package.
            String name = settings.getResources().getResourceEntryName(size).replace("_size", "_switch");
            assertFalse(name, toggle(settings, settings.getResources().getIdentifier(name, "id", settings.getPackageName())).isChecked());
        }

        // New products' manuals first, then all products' manuals, which lock the other two on.
        toggle(settings, R.id.new_products_manuals_switch).performClick();
        toggle(settings, R.id.all_products_manuals_switch).performClick();
        // Both smaller manuals lists must now be checked and greyed out, so they cannot be turned
        // off while all products' manuals are on.
        for (int id : new int[] {R.id.top_20_products_manuals_switch, R.id.new_products_manuals_switch}) {
            assertTrue(toggle(settings, id).isChecked());
            assertFalse(toggle(settings, id).isEnabled());
        }
        // The lock reaches only the manuals column; a switch in another column stays usable.
        assertTrue(toggle(settings, R.id.top_20_products_videos_switch).isEnabled());

        AppDriver.menu(settings, R.id.save_offline_settings);
        assertEquals("Settings Saved", ShadowToast.getTextOfLatestToast());
        // Every product's manuals, each once: the new-products list leaves manuals to "all".
        ArrayList<String> queued = new ArrayList<>(Screens.downloads().values());
        // The queue's own listing is the failure message, so a wrong count shows what was queued.
        assertEquals(queued.toString(), 2, queued.size());
        // Sets make the check independent of the order in which the downloads were queued.
        assertEquals(new HashSet<>(asList("http://127.0.0.1/documents/302.pdf", "http://127.0.0.1/documents/307.pdf")),
                new HashSet<>(queued));
    }

    private static Switch toggle(Activity activity, int id) {
        return (Switch) AppDriver.view(activity, id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) AppDriver.view(activity, id)).getText().toString();
    }
}
