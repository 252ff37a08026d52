package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;


import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.activity.CompanySearchActivity;
import com.syrirel.vsa.android.activity.CreateAccountActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Create an account: login's create button, the form, the company search and the terms.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void createAccountSavesAnInactiveUserOnceTermsAreAccepted() throws Exception {
        Activity create = AppDriver.tap(AppDriver.start(), R.id.button_create_account);
        assertTrue(create instanceof CreateAccountActivity);
        AppDriver.type(create, R.id.edit_first_name, "Robin");
        AppDriver.type(create, R.id.edit_last_name, "Lane");
        AppDriver.type(create, R.id.edit_email, "robin.lane@example.com");
        AppDriver.type(create, R.id.edit_password, "Secret42");
        AppDriver.type(create, R.id.edit_phone_number, "425-555-0177");

        AppDriver.tap(create, R.id.button_confirm_account);
        assertEquals("Please supply a value for all fields", shadowOf(AppDriver.dialog()).getMessage());

        pickCompany(create, "north");
        assertEquals("Northwind Instruments", Steps.text(create, R.id.company_name));
        AppDriver.type(create, R.id.edit_postal_code, "98052");
        AppDriver.tap(create, R.id.button_confirm_account);
        assertEquals(create.getString(R.string.terms_and_conditions_title), create.getTitle());

        AppDriver.tap(create, R.id.button_accept_terms);
        assertEquals("Success", shadowOf(AppDriver.dialog()).getTitle());
        AnodeObject user = Steps.stored("user", "email", "robin.lane@example.com");
        assertFalse(user.getBoolean("active"));
        assertEquals("Northwind Instruments", ((JSONObject) user.getObject("company")).getString("name"));

        AppDriver.press(create, DialogInterface.BUTTON_POSITIVE);
        assertTrue(create.isFinishing());
    }

    @Test
    public void aSaveTheServerRefusesShowsItsMessageInsteadOfSuccess() throws Exception {
        Activity create = AppDriver.tap(AppDriver.start(), R.id.button_create_account);
        AppDriver.type(create, R.id.edit_first_name, "Alex");
        AppDriver.type(create, R.id.edit_last_name, "Again");
        AppDriver.type(create, R.id.edit_email, AppDriver.USER);
        AppDriver.type(create, R.id.edit_password, "Secret42");
        AppDriver.type(create, R.id.edit_phone_number, "425-555-0177");
        pickCompany(create, "north");
        AppDriver.type(create, R.id.edit_postal_code, "98052");
        AppDriver.tap(create, R.id.button_confirm_account);

        AppDriver.tap(create, R.id.button_accept_terms);
        assertEquals("The e-mail address " + AppDriver.USER + " is already in use.",
                shadowOf(AppDriver.dialog()).getMessage());
        assertFalse(create.isFinishing());
    }

    /**
     * Taps the company field of the caller's form; the user searches the company search for the
     * query and taps the first match, whose result comes back to the caller.
     */
    static void pickCompany(Activity caller, String query) {
        Activity search = AppDriver.tap(caller, R.id.company_selection);
        assertTrue(search instanceof CompanySearchActivity);
        // A submitted query reaches the open (singleTop) search screen as a new intent.
        Steps.search(search, query);
        ListView list = (ListView) AppDriver.view(search, R.id.modal_list_view);
        list.getAdapter().getView(0, null, list).performClick();

        assertTrue(search.isFinishing());
        shadowOf(caller).receiveResult(search.getIntent(), shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
        AppDriver.idle();
    }
}
