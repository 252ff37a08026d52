/*
 * Robolectric tests of the follow-ups screen, launched as FollowUpsActivity on top of the
 * logged-in start screen. A follow-up is edited in the EditFollowUpFragment held in content_frame,
 * whose followUp record carries a follow_up_items list. The tests drive it through the options
 * menu and through DocumentSearchActivity for adding documents. They also call addDocument,
 * removeDocument and reloadDocuments directly. Results are checked by reading stored follow_up
 * records back, and the list helper calls Steps.frame before each lookup of large_list_view.
 */
package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.activity.DocumentSearchActivity;
import com.syrirel.vsa.android.activity.FollowUpsActivity;
import com.syrirel.vsa.android.activity.MessageActivity;
import com.syrirel.vsa.android.fragment.EditFollowUpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Follow-ups: the list, a new follow-up with documents found through a product, removing,
 * saving, e-mailing, deleting; and the rules of a follow-up's document items.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {

    /**
     * These are the titles of a seeded follow-up and a seeded product, shared by several tests.
     */
    private static final String CASCADE = "Cascade Electric meter order";
    private static final String TI50 = "Ti-50 Thermal Imager";

    @Test
    public void buildsAFollowUpFromAProductsDocuments() {
        Activity followUps = openFollowUps();
        // The two seeded follow-ups are listed in this order before anything is added.
        assertEquals(Arrays.asList("Northwind thermal demo", CASCADE), Steps.rows(list(followUps)));

        AppDriver.menu(followUps, R.id.add_follow_up);
        // Saving a new form with no name is refused with a message dialog, and only then is the
        // name typed in.
        AppDriver.menu(followUps, R.id.save_follow_up);
        assertEquals("Please supply a value for all fields", shadowOf(AppDriver.dialog()).getMessage().toString());
        AppDriver.type(followUps, R.id.name_edit, "Harbor demo kit");

        // The add-document menu item starts the search screen. Its answer is delivered back to the
        // follow-ups screen by Steps.answer once the close item is pressed.
        Activity search = AppDriver.menu(followUps, R.id.add_document);
        assertEquals(DocumentSearchActivity.class, search.getClass());
        Steps.search(search, "ti-50");
        Steps.tapRow(search, Steps.list(search, R.id.modal_list_view), TI50);
        // With the add-all switch on, every document of the chosen product is added, giving four
        // rows. Both sides are sorted, so the check does not depend on row order.
        AppDriver.tap(search, R.id.add_all_documents_switch);
        AppDriver.menu(search, R.id.close);
        Steps.answer(followUps, search);
        assertEquals(sorted("Thermal Imaging Brochure", "Ti-50 Datasheet", "Ti-50 Sales Presentation",
                "Thermal Imager Training Video"), sorted(Steps.rows(list(followUps))));

        // Clicking a row's selection icon removes that document from the form, leaving three rows.
        Steps.row(list(followUps), "Ti-50 Datasheet").findViewById(R.id.selection_indicator_icon).performClick();
        assertEquals(3, Steps.rows(list(followUps)).size());
        AppDriver.menu(followUps, R.id.save_follow_up);

        assertEquals("Follow Up Saved", ShadowToast.getTextOfLatestToast());
        // The newly saved follow-up is listed first.
        assertEquals("Harbor demo kit", Steps.rows(list(followUps)).get(0));
        List<AnodeObject> items = Steps.stored("follow_up", "name", "Harbor demo kit").getList("follow_up_items");
        assertEquals(3, items.size());
        // An item's context holds the title of the product its document was found through.
        assertEquals(TI50, items.get(0).getString("context"));
    }

    @Test
    public void emailsAFollowUpThenDeletesIt() {
        Activity followUps = openFollowUps();
        Steps.tapRow(followUps, list(followUps), CASCADE);
        // Tapping a follow-up loads its two documents into the form.
        assertEquals(sorted("DM-200 Datasheet", "DM-200 User Manual"), sorted(Steps.rows(list(followUps))));

        Activity message = AppDriver.menu(followUps, R.id.email_follow_up);
        assertEquals(MessageActivity.class, message.getClass());
        // The message screen receives HTML in EXTRA_TEXT, with the product as a heading and each
        // document as a link followed by its size in kb.
        String html = message.getIntent().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(html, html.contains("<h3>DM-200 Digital Multimeter</h3>"));
        assertTrue(html, html.contains("DM-200 Datasheet</a> (512.0 kb)"));
        assertTrue(html, html.contains("DM-200 User Manual"));

        AppDriver.menu(followUps, R.id.delete_follow_up);
        assertEquals("Follow Up Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Northwind thermal demo"), Steps.rows(list(followUps)));
        // Deleting also removes the stored record, so one follow-up remains.
        assertEquals(1, Steps.stored("follow_up").size());

        // With none left the list says so once, however often the screen comes back.
        Steps.tapRow(followUps, list(followUps), "Northwind thermal demo");
        AppDriver.menu(followUps, R.id.delete_follow_up);
        Steps.resume(followUps);
        // After the last follow-up is deleted and the screen resumed, there must be exactly one
        // header, not one added per resume.
        assertEquals(1, list(followUps).getHeaderViewsCount());
    }

    @Test
    public void keepsOneItemPerDocumentAndDeletesSavedItemsOnlyOnSave() {
        Activity followUps = openFollowUps();
        Steps.tapRow(followUps, list(followUps), CASCADE);
        // The form fragment is taken from content_frame so that its methods can be called
        // directly.
        EditFollowUpFragment form = form(followUps);
        AnodeObject datasheet = Steps.stored("document", "name", "DM-200 Datasheet");
        AnodeObject brochure = Steps.stored("document", "name", "Thermal Imaging Brochure");

        // The same document again only takes the new context.
        form.addDocument(datasheet, "Datasheets");
        // The count stays at two because the existing item is reused, and get(0) is that reused
        // item.
        assertEquals(2, form.followUp.getList("follow_up_items").size());
        assertEquals("Datasheets", form.followUp.getList("follow_up_items").get(0).getString("context"));
        // An unsaved item is simply dropped.
        form.addDocument(brochure, TI50);
        form.removeDocument(brochure);
        // The count is back to two because the unsaved brochure item left the list entirely.
        assertEquals(2, form.followUp.getList("follow_up_items").size());
        form.addDocument(brochure, TI50);
        AppDriver.menu(followUps, R.id.save_follow_up);
        // The save stores the brochure as a third item.
        assertEquals(3, Steps.stored("follow_up", "name", CASCADE).getList("follow_up_items").size());

        // Saved items are flagged and left out on the next save.
        Steps.tapRow(followUps, list(followUps), CASCADE);
        form = form(followUps);
        form.removeDocument(brochure);
        form.removeDocument(Steps.stored("document", "name", "DM-200 User Manual"));
        // Removing saved items keeps all three in the list. reloadDocuments then shows only the
        // one left unremoved.
        assertEquals(3, form.followUp.getList("follow_up_items").size());
        form.reloadDocuments();
        assertEquals(Arrays.asList("DM-200 Datasheet"), Steps.rows(list(followUps)));
        AppDriver.menu(followUps, R.id.save_follow_up);
        // After this save a single item remains, still carrying the context set earlier in the
        // test.
        List<AnodeObject> items = Steps.stored("follow_up", "name", CASCADE).getList("follow_up_items");
        assertEquals(1, items.size());
        assertEquals("Datasheets", items.get(0).getString("context"));

        // A saved item removed and added again before the save is kept.
        Steps.tapRow(followUps, list(followUps), CASCADE);
        form = form(followUps);
        form.removeDocument(datasheet);
        form.addDocument(datasheet, "Datasheets");
        AppDriver.menu(followUps, R.id.save_follow_up);
        // There is still one item, so the removed and re-added document is neither dropped nor
        // duplicated.
        assertEquals(1, Steps.stored("follow_up", "name", CASCADE).getList("follow_up_items").size());
    }

    @Test
    public void aRecreatedScreenStillShowsTheFollowUp() {
        Activity followUps = openFollowUps();
        Steps.tapRow(followUps, list(followUps), CASCADE);
        // After recreation the fragment in content_frame must come back resumed and still list the
        // open follow-up's documents.
        followUps = Steps.recreate(followUps);
        assertTrue(((FragmentActivity) followUps).getSupportFragmentManager().findFragmentById(R.id.content_frame).isResumed());
        assertFalse(Steps.rows(list(followUps)).isEmpty());

        // The same holds for a new, empty follow-up form.
        AppDriver.menu(followUps, R.id.add_follow_up);
        followUps = Steps.recreate(followUps);
        assertTrue(((FragmentActivity) followUps).getSupportFragmentManager().findFragmentById(R.id.content_frame).isResumed());
    }

    private static Activity openFollowUps() {
        Activity catalog = AppDriver.startLoggedIn();
        // The follow-ups screen is launched with an explicit intent from the start screen, not
        // through the drawer.
        return AppDriver.launch(new Intent(catalog, FollowUpsActivity.class));
    }

    private static ListView list(Activity followUps) {
        // Steps.frame is called before each lookup, and the list is fetched anew rather than kept,
        // since the screens replace its rows.
        Steps.frame();
        return Steps.list(followUps, R.id.large_list_view);
    }

    private static EditFollowUpFragment form(Activity followUps) {
        // This casts whatever fragment content_frame holds, so it is only called once a follow-up
        // is open.
        return (EditFollowUpFragment) ((FragmentActivity) followUps).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
    }

    private static List<String> sorted(String... titles) {
        return sorted(Arrays.asList(titles));
    }

    private static List<String> sorted(List<String> titles) {
        // The list is copied before sorting, so the caller's list keeps its order.
        List<String> sorted = new ArrayList<>(titles);
        Collections.sort(sorted);
        return sorted;
    }
}
