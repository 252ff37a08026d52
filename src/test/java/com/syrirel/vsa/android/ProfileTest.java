/*
 * Tests the user profile screen reached from the drawer of a logged-in session. It covers editing
 * and saving fields, refusing an empty field, showing the terms, surviving recreation, changing
 * company, and logging out. A company change is saved only after a confirming dialog, and then
 * sends the user to the login screen with the new company stored on the user record. The logout
 * test first builds a stack of catalogue, category and profile screens, so it can check that each
 * one finishes.
 */
package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solvera.anode.AnodeUser;
import com.syrirel.vsa.android.activity.LoginActivity;
import com.syrirel.vsa.android.activity.ProductCategoryListActivity;
import com.syrirel.vsa.android.activity.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The user profile and logging out from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileEditIsSavedAndAnEmptyFieldIsRefused() {
        Activity profile = AppDriver.drawer(AppDriver.startLoggedIn(), "Profile");
        assertTrue(profile instanceof UserProfileActivity);
        // The seeded user's first name fills the form.
        assertEquals("Alex", Steps.text(profile, R.id.edit_first_name));

        // An emptied phone number blocks the save with the all-fields dialog.
        AppDriver.type(profile, R.id.edit_phone_number, "");
        AppDriver.menu(profile, R.id.save_user_profile);
        assertEquals("Please supply a value for all fields", shadowOf(AppDriver.dialog()).getMessage());

        AppDriver.type(profile, R.id.edit_phone_number, "206-555-0199");
        AppDriver.type(profile, R.id.edit_branch, "Bellevue Branch");
        AppDriver.menu(profile, R.id.save_user_profile);
        assertEquals("Profile Saved", ShadowToast.getTextOfLatestToast());
        // Both edits reach the stored user record, found by the logged-in user's e-mail.
        assertEquals("206-555-0199", Steps.stored("user", "email", AppDriver.USER).getString("phone_number"));
        assertEquals("Bellevue Branch", Steps.stored("user", "email", AppDriver.USER).getString("branch_name"));

        // The terms open from the profile with their own title, but with the accept button area
        // hidden.
        AppDriver.menu(profile, R.id.show_terms);
        assertEquals(profile.getString(R.string.terms_and_conditions_title), profile.getActionBar().getTitle());
        assertEquals(View.GONE, AppDriver.view(profile, R.id.button_accept_terms_layout).getVisibility());
    }

    @Test
    public void aRecreatedProfileStillShowsTheUser() {
        Activity profile = AppDriver.drawer(AppDriver.startLoggedIn(), "Profile");
        profile = Steps.recreate(profile);
        assertEquals("Alex", Steps.text(profile, R.id.edit_first_name));
    }

    @Test
    public void companyChangeAsksThenSavesAndLogsOut() throws Exception {
        Activity profile = AppDriver.drawer(AppDriver.startLoggedIn(), "Profile");
        // AccountTest's helper picks the company matching puget; the form shows its full name
        // before saving.
        AccountTest.pickCompany(profile, "puget");
        assertEquals("Puget Industrial Services", Steps.text(profile, R.id.company_name));

        AppDriver.menu(profile, R.id.save_user_profile);
        // Saving asks first with the company-changed dialog; confirming it is what saves and logs
        // out.
        assertEquals(profile.getString(R.string.company_changed), shadowOf(AppDriver.dialog()).getTitle());
        Activity landed = AppDriver.press(profile, DialogInterface.BUTTON_POSITIVE);

        assertTrue(landed instanceof LoginActivity);
        // The company is stored on the user as a JSON object with a name.
        assertEquals("Puget Industrial Services", ((JSONObject) Steps.stored("user", "email", AppDriver.USER)
                .getObject("company")).getString("name"));
    }

    @Test
    public void aUserWithoutACompanyChoosesOneThenIsLoggedOut() throws Exception {
        Activity catalog = AppDriver.startLoggedIn();
        // The signed-in user's record holds no company yet.
        AnodeUser.getCurrentUser().setObject("company", null);
        Activity profile = AppDriver.drawer(catalog, "Profile");
        // Even with no company before, picking one gets the same dialog and logout as a change.
        AccountTest.pickCompany(profile, "puget");

        AppDriver.menu(profile, R.id.save_user_profile);
        assertEquals(profile.getString(R.string.company_changed), shadowOf(AppDriver.dialog()).getTitle());
        assertTrue(AppDriver.press(profile, DialogInterface.BUTTON_POSITIVE) instanceof LoginActivity);
        assertEquals("Puget Industrial Services", ((JSONObject) Steps.stored("user", "email", AppDriver.USER)
                .getObject("company")).getString("name"));
    }

    @Test
    public void logoutClosesEveryDrawerScreenAndStartsOver() {
        Activity catalog = AppDriver.startLoggedIn();
        // A category opens over the catalogue, which stays open behind it.
        ListView categories = (ListView) AppDriver.view(catalog, R.id.large_list_view);
        // Clicks the first category's row view, built from the adapter, to open that category.
        categories.getAdapter().getView(0, null, categories).performClick();
        // The activity started by the click, now in front.
        Activity category = AppDriver.settle(catalog);
        assertTrue(category instanceof ProductCategoryListActivity);
        assertFalse(catalog.isFinishing());
        // Behind the category, the catalogue stops, as on a device.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(catalog);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(catalog);
        // The profile is opened from the category's drawer, making three screens on the stack.
        Activity profile = AppDriver.drawer(category, "Profile");

        // Logout returns the screen it lands on: the login screen, with the session ended.
        Activity landed = AppDriver.menu(profile, R.id.logout);

        assertTrue(landed instanceof LoginActivity);
        assertFalse(AnodeUser.isLoggedIn());
        // Every screen opened in the session is finishing, the stopped catalogue included.
        assertTrue(catalog.isFinishing());
        assertTrue(category.isFinishing());
        assertTrue(profile.isFinishing());
    }
}
