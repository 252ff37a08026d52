/*
 * Exercises the sales opportunity screens through the app's own UI under Robolectric, with
 * FileImageDecoder installed as a shadow. Each test opens the opportunities screen as a logged-in
 * user over seeded data holding two opportunities. It then works through list rows, menu items and
 * pickers, and checks both what the screen shows and what the store holds. Saving happens through
 * the e-mail action, which stores the opportunity and then starts a send intent; a refused or
 * failed save starts nothing. One test reaches into the edit fragment directly to test how product
 * items are added and removed.
 */
package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.activity.ProductSearchActivity;
import com.syrirel.vsa.android.activity.SalesOpportunitiesActivity;
import com.syrirel.vsa.android.fragment.EditSalesOpportunityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Sales opportunities: the list, a new opportunity with company, contact, products and
 * business card, saved and e-mailed; deleting; the rules of its product items; the e-mail
 * template.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoder.class)
public class OpportunityTest {

    private static final String DM300 = "DM-300 True-RMS Multimeter";

    @Test
    public void registersAnOpportunityAndEmailsIt() throws Exception {
        // The seeded opportunities are listed by contact name, Dana Lead before Chris Buyer.
        Activity opportunities = openOpportunities();
        assertEquals(Arrays.asList("Dana Lead", "Chris Buyer"), Steps.rows(list(opportunities)));

        // Opens an empty form. E-mailing it at once must be refused with a dialog and no intent
        // started.
        AppDriver.menu(opportunities, R.id.add_follow_up);
        Steps.menu(opportunities, R.id.email_opportunity);
        assertEquals("Please supply a value for all fields", shadowOf(AppDriver.dialog()).getMessage().toString());
        assertNull(shadowOf(opportunities).getNextStartedActivity());
        // Answers the place picker with a company name, address and coordinates. The name and
        // address later appear in the subject and in company_address.
        Steps.place(opportunities, R.id.location_search, "Pike Street Industrial Supply", "410 Pike St, Seattle", 47.6105, -122.338);
        AppDriver.type(opportunities, R.id.potential_revenue_edit, "2500");
        Steps.choose(opportunities, R.id.currency_type, "CAD");
        AppDriver.type(opportunities, R.id.contact_name_edit, "Jo Rivera");
        AppDriver.type(opportunities, R.id.contact_email_edit, "jo.rivera@example.com");
        AppDriver.type(opportunities, R.id.contact_phone_edit, "206-555-0188");
        Steps.choose(opportunities, R.id.contact_type, "Distributor");
        AppDriver.type(opportunities, R.id.opportunity_details_edit, "Two meters for the lab.");

        // The add-product menu opens the product search screen, which is returned here so the test
        // can work in it.
        Activity products = AppDriver.menu(opportunities, R.id.add_product);
        assertEquals(ProductSearchActivity.class, products.getClass());
        // Searching DM- matches both multimeters, listed in this order.
        Steps.search(products, "DM-");
        ListView found = Steps.list(products, R.id.modal_list_view);
        assertEquals(Arrays.asList("DM-200 Digital Multimeter", DM300), Steps.rows(found));
        Steps.tapRow(products, found, DM300);
        // Leaving the search with back delivers the chosen product to the form as an activity
        // result. Afterwards the form's list holds only the DM-300.
        products.onBackPressed();
        Steps.answer(opportunities, products);
        assertEquals(Arrays.asList(DM300), Steps.rows(list(opportunities)));
        // A photo is taken through the business card area; once it is set, the card layout is
        // shown.
        Steps.takePhoto(opportunities, () -> Steps.tap(opportunities, R.id.add_business_card_layout));
        assertEquals(View.VISIBLE, AppDriver.view(opportunities, R.id.business_card_layout).getVisibility());

        // The backend cannot store the card: where its files go is taken by a plain file.
        File blocked = new File(opportunities.getFilesDir(), "anode_files");
        // createNewFile returns true only if the path was free, so the test really created the
        // blocking file.
        assertTrue(blocked.createNewFile());
        Steps.menu(opportunities, R.id.email_opportunity);
        // The save fails on the card image: the error dialog names the file, no e-mail starts, and
        // the opportunity is not stored.
        assertTrue(shadowOf(AppDriver.dialog()).getMessage().toString().startsWith("Cannot store business_card.png"));
        assertNull(shadowOf(opportunities).getNextStartedActivity());
        assertNull(Steps.stored("opportunity", "name", "Jo Rivera"));
        // With the block removed, the same action saves and starts the e-mail.
        assertTrue(blocked.delete());

        Steps.menu(opportunities, R.id.email_opportunity);
        assertEquals("Opportunity Saved", ShadowToast.getTextOfLatestToast());
        Intent email = Steps.started(opportunities);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The subject is built as the company name, then a hyphen, then the contact name.
        assertEquals("Sales Opportunity: Pike Street Industrial Supply - Jo Rivera", email.getStringExtra(Intent.EXTRA_SUBJECT));
        AnodeObject saved = Steps.stored("opportunity", "name", "Jo Rivera");
        assertEquals(Arrays.asList("410 Pike St, Seattle", "CAD", "Distributor", "Two meters for the lab."),
                Arrays.asList(saved.getString("company_address"), saved.getString("currency"),
                        saved.getString("opportunity_type"), saved.getString("notes")));
        // The typed 2500 is stored as a number and compared exactly, with zero tolerance.
        assertEquals(2500.0, saved.getDouble("potential_revenue"), 0);
        assertEquals(Arrays.asList(DM300), productNames(saved));
        // The business card is stored as a file whose original version has a URL.
        assertTrue(saved.getFile("image", "original").getUrl() != null);
    }

    @Test
    public void deletesAnOpportunityAndReturnsToTheList() {
        Activity opportunities = openOpportunities();
        Steps.tapRow(opportunities, list(opportunities), "Chris Buyer");
        // Revenue shows with two decimals: the stored 12500 appears as 12500.00 in the default
        // locale.
        assertEquals("12500.00", Steps.text(opportunities, R.id.potential_revenue_edit));

        AppDriver.menu(opportunities, R.id.delete_opportunity);
        assertEquals("Opportunity Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Dana Lead"), Steps.rows(list(opportunities)));
        // The delete also removes the record from the store, leaving one.
        assertEquals(1, Steps.stored("opportunity").size());

        // With none left the list says so once, however often the screen comes back.
        Steps.tapRow(opportunities, list(opportunities), "Dana Lead");
        AppDriver.menu(opportunities, R.id.delete_opportunity);
        // Resuming the emptied list again must not add a second empty-list header.
        Steps.resume(opportunities);
        assertEquals(1, list(opportunities).getHeaderViewsCount());
    }

    @Test
    public void savesTheRevenueAsShownWhereTheDecimalSeparatorIsAComma() {
        // The default locale is saved and restored in finally, so the German setting cannot leak
        // into later tests even if an assertion fails.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity opportunities = openOpportunities();
            Steps.tapRow(opportunities, list(opportunities), "Chris Buyer");
            // Under the German locale the same revenue shows with a comma.
            assertEquals("12500,00", Steps.text(opportunities, R.id.potential_revenue_edit));
            AppDriver.type(opportunities, R.id.potential_revenue_edit, "12750,50");

            Steps.menu(opportunities, R.id.email_opportunity);
            assertEquals("Opportunity Saved", ShadowToast.getTextOfLatestToast());
            // The comma form 12750,50 is read back as 12750.5.
            assertEquals(12750.5, Steps.stored("opportunity", "name", "Chris Buyer").getDouble("potential_revenue"), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aRecreatedScreenStillShowsTheOpportunity() {
        Activity opportunities = openOpportunities();
        Steps.tapRow(opportunities, list(opportunities), "Chris Buyer");
        // recreate returns the new activity instance; the old one is not used after it.
        opportunities = Steps.recreate(opportunities);
        // The opportunity form in content_frame is restored and running after recreation, and the
        // list is still filled.
        assertTrue(((FragmentActivity) opportunities).getSupportFragmentManager().findFragmentById(R.id.content_frame).isResumed());
        assertFalse(Steps.rows(list(opportunities)).isEmpty());

        // A new, empty form must also survive recreation.
        AppDriver.menu(opportunities, R.id.add_follow_up);
        opportunities = Steps.recreate(opportunities);
        assertTrue(((FragmentActivity) opportunities).getSupportFragmentManager().findFragmentById(R.id.content_frame).isResumed());
    }

    @Test
    public void keepsOneItemPerProductAndDeletesSavedItemsOnlyOnSave() {
        Activity opportunities = openOpportunities();
        Steps.tapRow(opportunities, list(opportunities), "Chris Buyer");
        // The form fragment is used directly; its opportunity field holds the items being edited.
        EditSalesOpportunityFragment form = (EditSalesOpportunityFragment) ((FragmentActivity) opportunities)
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);
        AnodeObject leads = Steps.stored("product", "name", "TL-10 Test Lead Set");
        AnodeObject imager = Steps.stored("product", "name", "Ti-50 Thermal Imager");

        // A saved item is flagged, and adding its product again clears the flag.
        form.removeProduct(leads);
        // After reloading, the flagged TL-10 item is hidden from the list, though the opportunity
        // still holds it.
        form.reloadProducts();
        assertEquals(Arrays.asList(DM300), Steps.rows(list(opportunities)));
        form.addProduct(leads);
        // Re-adding TL-10 reuses the flagged item instead of adding another, so the count stays at
        // two.
        assertEquals(2, form.opportunity.getList("opportunity_items").size());
        // An unsaved item is simply dropped.
        form.addProduct(imager);
        form.removeProduct(imager);
        // Adding and then removing the imager leaves the count unchanged.
        assertEquals(2, form.opportunity.getList("opportunity_items").size());

        // Removing the saved DM-300 item only flags it; the save below is what deletes it.
        form.removeProduct(Steps.stored("product", "name", DM300));
        Steps.menu(opportunities, R.id.email_opportunity);
        // Consumes the e-mail intent, which also shows the save went through.
        Steps.started(opportunities);
        // Only TL-10 remains stored: the flagged DM-300 was deleted, and the imager was never
        // saved.
        assertEquals(Arrays.asList("TL-10 Test Lead Set"), productNames(Steps.stored("opportunity", "name", "Chris Buyer")));
    }

    @Test
    public void theEmailListsOnlyWhatTheOpportunityHas() {
        // The activity type is kept so that emailSalesOpportunity can be called without a save.
        SalesOpportunitiesActivity opportunities = openOpportunities();
        opportunities.emailSalesOpportunity(Steps.stored("opportunity", "name", "Chris Buyer"));
        String html = Steps.started(opportunities).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(html, html.contains("<td>Potential Revenue:</td><td>12500.00 USD</td>"));
        assertTrue(html, html.contains("<td>Contact:</td><td>Chris Buyer</td>"));
        // Products are listed as items, in stored order, one per line.
        assertTrue(html, html.contains("<li>" + DM300 + "</li>\n<li>TL-10 Test Lead Set</li>"));

        // An opportunity built in memory and not stored, with only a company and a contact. Zero
        // revenue, empty notes, and no address or items must each leave their row out of the
        // e-mail.
        AnodeObject bare = new AnodeObject("opportunity");
        bare.setObject("company_name", "Northwind Instruments");
        bare.setObject("name", "Dana Lead");
        bare.setObject("potential_revenue", 0.0);
        bare.setObject("notes", "");
        opportunities.emailSalesOpportunity(bare);
        html = Steps.started(opportunities).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(html, html.contains("<td>Company:</td><td>Northwind Instruments</td>"));
        for (String absent : new String[] {"Address:", "Potential Revenue:", "Notes:", "Products:", "<li>"}) {
            assertFalse(html, html.contains(absent));
        }
    }

    /**
     * Starts the app as a logged-in user, then launches the opportunities screen over it.
     */
    private static SalesOpportunitiesActivity openOpportunities() {
        Activity catalog = AppDriver.startLoggedIn();
        return (SalesOpportunitiesActivity) AppDriver.launch(new Intent(catalog, SalesOpportunitiesActivity.class));
    }

    private static ListView list(Activity opportunities) {
        Steps.frame();
        return Steps.list(opportunities, R.id.large_list_view);
    }

    /**
     * Collects the names of the products on the opportunity's items, in item order; each item's
     * product is an AnodeObject.
     */
    private static List<String> productNames(AnodeObject opportunity) {
        List<String> names = new ArrayList<>();
        for (AnodeObject item : opportunity.getList("opportunity_items")) {
            names.add(((AnodeObject) item.getObject("product")).getString("name"));
        }
        return names;
    }
}
