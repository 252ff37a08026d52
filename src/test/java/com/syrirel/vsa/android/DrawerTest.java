/*
 * Robolectric tests that drive the logged-in app through its navigation drawer. A drawer row can
 * start an in-app screen, send an ACTION_VIEW intent for an outside page, toggle the catalogue
 * PDF, or open a confirm dialog from a contact row's button. The helpers find a row by its
 * NavigationItem title in the left_drawer ListView and tap it. They then idle the looper and read
 * the next started intent from the Robolectric application shadow. Two tests store a variant flag
 * or a blank branch e-mail before starting the app, because those values are read at start.
 */
package com.syrirel.vsa.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.activity.AuditActivity;
import com.syrirel.vsa.android.activity.CatalogListActivity;
import com.syrirel.vsa.android.activity.NewsListActivity;
import com.syrirel.vsa.android.activity.PodcastsListActivity;
import com.syrirel.vsa.android.activity.PromotionListActivity;
import com.syrirel.vsa.android.activity.ResourceTrackerActivity;
import com.syrirel.vsa.android.activity.SettingsActivity;
import com.syrirel.vsa.android.activity.TopVideosActivity;
import com.syrirel.vsa.android.activity.TrainingResourcesActivity;
import com.syrirel.vsa.android.activity.UserProfileActivity;
import com.syrirel.vsa.android.model.NavigationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The navigation drawer, the printed catalogue, the contact rows and the variant's
 * filter of the drawer rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void eachDrawerItemOpensItsScreen() {
        // These are pairs of drawer title and expected activity class. The loop walks them in
        // order, so each row is opened from the screen that the previous row started.
        Object[][] items = {
            {"What's New", NewsListActivity.class}, {"Promotions", PromotionListActivity.class},
            {"Resource Locator", ResourceTrackerActivity.class}, {"Audit", AuditActivity.class},
            {"Media", TopVideosActivity.class}, {"Podcasts", PodcastsListActivity.class},
            {"Training Resources", TrainingResourcesActivity.class}, {"Profile", UserProfileActivity.class},
            {"Offline Settings", SettingsActivity.class}, {"Products", CatalogListActivity.class},
        };
        Activity screen = AppDriver.startLoggedIn();
        for (Object[] item : items) {
            // The title also serves as the assertion message, so a failure names the row that
            // opened the wrong screen.
            Activity next = AppDriver.drawer(screen, (String) item[0]);
            assertEquals((String) item[0], item[1], next.getClass());
            // Moving to another drawer screen finishes the one left behind, and the new screen
            // becomes the base for the next row.
            assertTrue(screen.isFinishing());
            screen = next;
        }
    }

    @Test
    public void outsidePagesOpenByActionView() {
        Activity catalog = AppDriver.startLoggedIn();
        // The first outside page opens over the catalogue without finishing it. The next row is
        // asserted to finish it.
        assertPage("http://www.acme.example/contacts", outside(catalog, "Support"));
        assertFalse(catalog.isFinishing());
        assertPage("https://partners.acme.example/deal-registration", outside(catalog, "Register Opportunity"));
        assertTrue(catalog.isFinishing());

        // A screen started through AppDriver.start instead of startLoggedIn also offers this
        // outside-page row.
        Activity again = AppDriver.start();
        assertPage("https://survey.acme.example/jfe/form/SV_placeholder", outside(again, "Rep Activities"));
    }

    @Test
    public void catalogItemShowsAndHidesThePdf() {
        Activity catalog = AppDriver.startLoggedIn();
        View pdf = AppDriver.view(catalog, R.id.pdfView);

        // One menu item toggles the PDF view: the first tap makes it VISIBLE and the second sets
        // it GONE.
        AppDriver.menu(catalog, R.id.catalog_item);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        AppDriver.menu(catalog, R.id.catalog_item);
        assertEquals(View.GONE, pdf.getVisibility());
    }

    @Test
    public void contactRowsOfferEmailOrCall() {
        Activity catalog = AppDriver.startLoggedIn();

        // The dialog title names the contact, and the message holds the address or number that the
        // action would use.
        contact(catalog, "Branch", R.id.email_contact);
        assertDialog("Email Seattle Branch?", "seattle.branch@example.com");
        // Accepting the e-mail dialog sends ACTION_SEND with the address as a one-element
        // EXTRA_EMAIL array. The call button below sends ACTION_CALL with a tel: URI instead.
        Intent mail = accept();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"seattle.branch@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        contact(catalog, "Branch", R.id.call_contact);
        assertDialog("Call Seattle Branch?", "206-555-0100");
        Intent call = accept();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:206-555-0100", call.getDataString());

        // For these rows only the dialogs are checked. Nothing is accepted, so no more intents are
        // started.
        contact(catalog, "Inside Sales", R.id.email_contact);
        assertDialog("Email Jamie Inside?", "jamie.inside@example.com");
        contact(catalog, "Support", R.id.call_contact);
        assertDialog("Call Acme Support?", "555-0100");
    }

    @Test
    public void hiddenItemKeepsRowsScreensAndHighlightInStep() {
        // The flag must be stored before the app starts, since the variant is read then.
        // Afterwards the row lookup finds nothing and returns -1.
        hide("promotions");
        Activity catalog = AppDriver.startLoggedIn();
        assertEquals(-1, rowOf(catalog, "Promotions"));

        Activity podcasts = AppDriver.drawer(catalog, "Podcasts");
        ListView rows = (ListView) AppDriver.view(podcasts, R.id.left_drawer);
        // With one row removed, the checked position has to equal the current screen's index in
        // the shortened list.
        assertEquals(rowOf(podcasts, "Podcasts"), rows.getCheckedItemPosition());
        // The row just after the current screen's row.
        assertTrue(AppDriver.drawer(podcasts, "Training Resources") instanceof TrainingResourcesActivity);
    }

    @Test
    public void missingBranchEmailOffersTheProfileEvenWithAnItemHidden() {
        hide("promotions");
        // This blanks the stored user's branch e-mail, so the Branch e-mail button shows a
        // different dialog.
        save(Steps.stored("user", "email", AppDriver.USER), "branch_email_address", "");
        Activity catalog = AppDriver.startLoggedIn();

        contact(catalog, "Branch", R.id.email_contact);
        AlertDialog dialog = AppDriver.dialog();
        assertEquals("Missing Branch Email", shadowOf(dialog).getTitle());
        assertEquals("Edit Profile", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The positive button is labelled Edit Profile and starts the profile screen, here with
        // the drawer rows shifted by the hidden item.
        assertTrue(AppDriver.press(catalog, DialogInterface.BUTTON_POSITIVE) instanceof UserProfileActivity);
    }

    /** The variant (read at start) turns this drawer item off. */
    private static void hide(String flag) {
        // The flag is set to false on the first stored variant record, which is then saved back.
        save(Steps.stored("variant").get(0), flag, false);
    }

    private static void save(AnodeObject record, String key, Object value) {
        // setObject alone only changes the record in memory. Steps.save persists it so that
        // screens started afterwards read the new value.
        record.setObject(key, value);
        Steps.save(record);
    }

    /** The drawer row with this title, or -1. */
    private static int rowOf(Activity activity, String title) {
        ListView rows = (ListView) AppDriver.view(activity, R.id.left_drawer);
        // This scans the adapter items, each cast to NavigationItem. The first title match wins,
        // so a duplicate title resolves to its earliest row.
        for (int i = 0; i < rows.getCount(); i++) {
            if (title.equals(((NavigationItem) rows.getItemAtPosition(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a drawer row that opens a page outside the app; returns the intent it sent. */
    private static Intent outside(Activity activity, String title) {
        int row = rowOf(activity, title);
        ((ListView) AppDriver.view(activity, R.id.left_drawer)).performItemClick(null, row, row);
        // Idling runs the work the click posted, so the intent has already been started before it
        // is read.
        AppDriver.idle();
        // getNextStartedActivity takes the next intent off Robolectric's queue of started
        // activities, so each tap's intent is read once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertPage(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Taps the e-mail or call button of a contact row. */
    private static void contact(Activity activity, String title, int buttonId) {
        ListView rows = (ListView) AppDriver.view(activity, R.id.left_drawer);
        // The row view is built fresh from the adapter with no view to reuse. Its button is then
        // clicked without the row being laid out in the list.
        rows.getAdapter().getView(rowOf(activity, title), null, rows).findViewById(buttonId).performClick();
        AppDriver.idle();
    }

    private static void assertDialog(String title, String message) {
        assertEquals(title, shadowOf(AppDriver.dialog()).getTitle());
        assertEquals(message, shadowOf(AppDriver.dialog()).getMessage());
    }

    /** Accepts the dialog; returns what it asked an outside app to do. */
    private static Intent accept() {
        // The positive button is clicked directly, and idling lets the resulting outside intent be
        // started before it is read off the queue.
        AppDriver.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
