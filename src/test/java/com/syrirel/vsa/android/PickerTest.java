/*
 * Tests the two picker screens on their own, each started by an intent as other screens would
 * start them. The place search runs against a local PlacesServer on port 18089 and a faked device
 * location. It waits until results arrive, then checks the JSON the picker returns. The option
 * list is given a title, its options and the current choice as extras, and is checked for its
 * marker and for the option it returns.
 */
package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syrirel.vsa.android.activity.LocationSearchActivity;
import com.syrirel.vsa.android.activity.SimpleSelectionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import places.PlacesServer;

/**
 * The two pickers other screens start for a result: the place search and the option list.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Test
    public void findsPlacesNearTheDeviceAndReturnsTheChosenOnesDetails() throws Exception {
        // Starts the local places server this search talks to; both place tests use the same port.
        PlacesServer.start(18089);
        // The device location is set before the screen starts, so the first search has a position.
        AppDriver.locateAt(47.6062, -122.3321);
        Activity search = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), LocationSearchActivity.class));
        ListView places = Steps.list(search, R.id.modal_list_view);
        // Results come asynchronously, so the test waits for the adapter before counting the eight
        // nearby places.
        Steps.waitFor(() -> places.getAdapter() != null);
        assertEquals(8, Steps.rows(places).size());

        // The term narrows the list to the four places whose names contain Supply.
        Steps.search(search, "supply");
        Steps.waitFor(() -> Steps.rows(places).size() == 4);
        assertEquals(Arrays.asList("Harbor Electrical Supply", "Cascade Instrument Supply",
                "Pike Street Industrial Supply", "Belltown Safety Supply"), Steps.rows(places));

        Steps.row(places, "Pike Street Industrial Supply").performClick();
        // The screen does not finish within the click, so the test waits until it is finishing
        // before reading the result.
        Steps.waitFor(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The place comes back as a JSON string under SELECTED_PLACE, with the address in vicinity
        // and the coordinates under geometry.location.
        JSONObject place = new JSONObject(shadowOf(search).getResultIntent().getStringExtra(LocationSearchActivity.SELECTED_PLACE));
        assertEquals("410 Pike St, Seattle", place.getString("vicinity"));
        JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
        assertEquals(47.6105, location.getDouble("lat"), 1e-9);
        assertEquals(-122.338, location.getDouble("lng"), 1e-9);
    }

    @Test
    public void searchesOnceTheFirstFixArrivesWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Under the German locale numbers format with a comma. Restoring the old locale in finally
        // keeps it from leaking into other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            PlacesServer.start(18089);
            Activity search = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), LocationSearchActivity.class));
            ListView places = Steps.list(search, R.id.modal_list_view);
            // The device has no fix yet when the search connects; the first one comes a moment later.
            Steps.fix(47.6062, -122.3321);
            // The search must still return all eight places when the location arrives only after
            // the screen has started.
            Steps.waitFor(() -> places.getAdapter() != null);
            assertEquals(8, Steps.rows(places).size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void marksTheCurrentOptionAndReturnsTheChosenOne() {
        List<String> types = Arrays.asList("Customer", "Distributor", "Reseller");
        Activity picker = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SimpleSelectionActivity.class)
                .putExtra(SimpleSelectionActivity.TITLE, "Select Contact Type")
                .putExtra(SimpleSelectionActivity.OPTIONS, types.toArray(new String[0]))
                .putExtra(SimpleSelectionActivity.SELECTED_OPTION, "Reseller"));
        ListView options = Steps.list(picker, R.id.modal_list_view);
        assertEquals(types, Steps.rows(options));
        // Only the option passed as SELECTED_OPTION shows the selection icon.
        assertEquals(View.GONE, Steps.row(options, "Customer").findViewById(R.id.selection_icon).getVisibility());
        assertEquals(View.VISIBLE, Steps.row(options, "Reseller").findViewById(R.id.selection_icon).getVisibility());

        Steps.tapRow(picker, options, "Distributor");
        // A tap finishes the picker at once with RESULT_OK and the tapped option, not the
        // preselected one.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Distributor", shadowOf(picker).getResultIntent().getStringExtra(SimpleSelectionActivity.SELECTED_OPTION));
    }
}
