/*
 * Tests the resource locator screen, opened from the drawer of a logged-in session over seeded
 * resources: three demos and two materials. Its content fragment holds a pager of lists, with
 * demos on page 0 and materials on page 1, and a tab showing a map of nearby demos. Helpers find a
 * page's list by the pager's fragment tag and read markers off the map views. A resource is
 * tracked through a form filled by a barcode scan, the place picker, typing and choices, then
 * saved from the menu. The store is then checked for the resource and its last location.
 */
package com.syrirel.vsa.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.activity.ResourceTrackerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The resource locator: demo and material lists, a resource's detail, deleting,
 * tracking a scanned demo, relocating, and the nearby demos map.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceLocatorTest {

    /**
     * Package of the barcode scanner app; its activity and scan action are built from it.
     */
    private static final String SCANNER = "com.google.zxing.client.android";

    @Test
    public void listsResourcesShowsADetailAndDeletesIt() {
        Activity locator = openLocator();
        // Page 0 lists the three demos and page 1 the two materials.
        assertEquals(Arrays.asList("Ti-50 Demo Kit A", "DM-300 Demo Kit", "Ti-80 Demo Kit"), Steps.rows(page(locator, 0)));
        assertEquals(Arrays.asList("Counter Display Stand", "Thermal Poster Set"), Steps.rows(page(locator, 1)));

        Steps.tapRow(locator, page(locator, 0), "Ti-50 Demo Kit A");
        assertEquals("Demo", title(locator));
        assertEquals("TI50-0001", Steps.text(locator, R.id.resource_detail_serial_number_text));
        assertEquals("Bellevue Power Co", Steps.text(locator, R.id.resource_detail_company_text));
        assertEquals("Morgan Lee", Steps.text(locator, R.id.resource_detail_contact_name_text));
        // The detail map has one marker, at the resource's stored position.
        assertEquals(Arrays.asList("47.6101,-122.2015"), markers(locator, R.id.resource_map));

        AppDriver.menu(locator, R.id.delete_resource);
        assertEquals("Delete Resource", shadowOf(AppDriver.dialog()).getTitle().toString());
        // Confirming the dialog deletes the demo; it leaves both the list and the store.
        AppDriver.press(locator, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Resourced Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("DM-300 Demo Kit", "Ti-80 Demo Kit"), Steps.rows(page(locator, 0)));
        assertNull(Steps.stored("resource", "serial_number", "TI50-0001"));
    }

    @Test
    public void tracksAScannedDemo() throws Exception {
        // The device location is set before the screen opens, for use_my_location later.
        AppDriver.locateAt(47.6062, -122.3321);
        Activity locator = openLocator();
        // A barcode scanner app is installed; the app asks it for a scan.
        ComponentName scanner = new ComponentName(SCANNER, SCANNER + ".CaptureActivity");
        // The scanner activity and a filter for its SCAN action in the default category are
        // registered. With both in place the app finds the scanner and sends the scan request,
        // rather than offering to install it.
        shadowOf(locator.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter scan = new IntentFilter(SCANNER + ".SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(locator.getPackageManager()).addIntentFilterForActivity(scanner, scan);

        Steps.menu(locator, R.id.track_demo);
        Intent request = Steps.started(locator);
        assertEquals(SCANNER + ".SCAN", request.getAction());
        // Answers the request as the scanner would, with the code and its format.
        Steps.answer(locator, request, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "TI50-0009").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        assertEquals("Track Demo", title(locator));
        // The scanned TI50-0009 fills the serial number, and TI50 goes in the name field.
        assertEquals("TI50", Steps.text(locator, R.id.resource_name_edit));
        assertEquals("TI50-0009", Steps.text(locator, R.id.edit_serial_number));

        // The chosen place fills the company name and moves the marker to the place.
        Steps.place(locator, R.id.location_search, "Harbor Electrical Supply", "1201 2nd Ave, Seattle", 47.607, -122.3345);
        assertEquals("Harbor Electrical Supply", Steps.text(locator, R.id.edit_company_name));
        assertEquals(Arrays.asList("47.607,-122.3345"), markers(locator, R.id.resource_map));
        AppDriver.menu(locator, R.id.save_resource);
        // Contact name, contact type and demo reason are still empty, so the save is refused.
        assertEquals("Please supply a value for all fields", shadowOf(AppDriver.dialog()).getMessage().toString());

        AppDriver.type(locator, R.id.edit_contact_name, "Lee Park");
        Steps.choose(locator, R.id.contact_type, "Customer");
        Steps.choose(locator, R.id.demo_reason, "Trade Show");
        // Moves the marker from the place to the device location.
        AppDriver.tap(locator, R.id.use_my_location);
        assertEquals(Arrays.asList("47.6062,-122.3321"), markers(locator, R.id.resource_map));
        AppDriver.menu(locator, R.id.save_resource);

        assertEquals("Resourced Tracked", ShadowToast.getTextOfLatestToast());
        // The new demo joins the list, which now has four entries.
        assertEquals(4, Steps.rows(page(locator, 0)).size());
        AnodeObject location = (AnodeObject) Steps.stored("resource", "serial_number", "TI50-0009").getObject("last_location");
        // The stored location keeps the place's name but takes the device coordinates, because
        // use_my_location was pressed after the place was chosen. The coordinates are stored as
        // strings.
        assertEquals(Arrays.asList("Harbor Electrical Supply", "Lee Park", "Customer", "Trade Show", "47.6062", "-122.3321"),
                Arrays.asList(location.getString("location_name"), location.getString("contact_name"),
                        location.getString("contact_type"), location.getString("demo_reason"),
                        location.getString("latitude"), location.getString("longitude")));
    }

    @Test
    public void tracksAMaterialWithoutAScannerApp() throws Exception {
        Activity locator = openLocator();
        AppDriver.menu(locator, R.id.track_material);
        // No scanner is registered here, so the app offers to install one; declining goes on to a
        // blank form.
        assertEquals("Install Barcode Scanner?", shadowOf(AppDriver.dialog()).getTitle().toString());
        AppDriver.press(locator, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Track Material", title(locator));

        AppDriver.type(locator, R.id.resource_name_edit, "Banner Kit");
        AppDriver.type(locator, R.id.edit_serial_number, "MAT-0777");
        AppDriver.type(locator, R.id.edit_contact_name, "Devon Hale");
        // The place search opens over the form; what was typed is still there when it answers.
        Steps.place(locator, R.id.location_search, "Pike Street Industrial Supply", "410 Pike St, Seattle", 47.6105, -122.338);
        // Fields typed before opening the picker are still there after its round trip.
        assertEquals("MAT-0777", Steps.text(locator, R.id.edit_serial_number));
        assertEquals("Devon Hale", Steps.text(locator, R.id.edit_contact_name));
        // Contact type is typed on this form, not chosen from a list.
        AppDriver.type(locator, R.id.edit_contact_type, "Customer");
        AppDriver.menu(locator, R.id.save_resource);

        assertEquals("Resourced Tracked", ShadowToast.getTextOfLatestToast());
        AnodeObject material = Steps.stored("resource", "serial_number", "MAT-0777");
        assertEquals("Banner Kit", material.getString("name"));
        assertEquals("Pike Street Industrial Supply",
                ((AnodeObject) material.getObject("last_location")).getString("location_name"));
    }

    @Test
    public void relocatesAMaterialFromItsDetail() {
        Activity locator = openLocator();
        // Relocating from a material's detail opens the form with its serial number filled in.
        Steps.tapRow(locator, page(locator, 1), "Thermal Poster Set");
        AppDriver.menu(locator, R.id.relocate_resource);
        assertEquals("MAT-0102", Steps.text(locator, R.id.edit_serial_number));

        AppDriver.type(locator, R.id.edit_company_name, "Rainier Calibration Lab");
        AppDriver.type(locator, R.id.edit_contact_name, "Sam Ortiz");
        AppDriver.type(locator, R.id.edit_contact_type, "Distributor");
        AppDriver.menu(locator, R.id.save_resource);

        assertEquals("Resourced Tracked", ShadowToast.getTextOfLatestToast());
        // The known serial number moves the resource; none is added.
        assertEquals(5, Steps.stored("resource").size());
        AnodeObject moved = Steps.stored("resource", "serial_number", "MAT-0102");
        // The existing record's last location is replaced with the typed company.
        assertEquals("Rainier Calibration Lab", ((AnodeObject) moved.getObject("last_location")).getString("location_name"));
    }

    @Test
    public void marksNearbyDemosOnTheMap() {
        AppDriver.locateAt(47.6062, -122.3321);
        Activity locator = openLocator();
        // The third tab opens the nearby demos map; idling lets the work it posts run.
        TabHost tabs = (TabHost) AppDriver.view(locator, android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(2).performClick();
        AppDriver.idle();

        MapView map = (MapView) tracker(locator).getView().findViewById(R.id.nearby_demos_map);
        // Only demos near the device location are labelled, in this order; the Ti-80 kit is not
        // among them.
        assertEquals(Arrays.asList("DM-300 Demo Kit", "Ti-50 Demo Kit A"), labels(map));
    }

    @Test
    public void aRecreatedScreenStillShowsTheResource() {
        Activity locator = openLocator();
        Steps.tapRow(locator, page(locator, 0), "Ti-50 Demo Kit A");
        // recreate returns the new instance, which is used for the rest of the test.
        locator = Steps.recreate(locator);
        assertTrue(tracker(locator).isResumed());

        Steps.tapRow(locator, page(locator, 1), "Thermal Poster Set");
        // A relocate form must also survive recreation.
        AppDriver.menu(locator, R.id.relocate_resource);
        locator = Steps.recreate(locator);
        assertTrue(tracker(locator).isResumed());
    }

    /**
     * Has no assertions and passes if nothing throws, while the nearby search is still unanswered
     * when the screen is destroyed.
     */
    @Test
    public void leavingBeforeTheNearbyDemosAnswerIsQuiet() {
        Activity locator = openLocator();
        TabHost tabs = (TabHost) AppDriver.view(locator, android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(2).performClick();
        AppDriver.idle();

        // The first fix comes now, and the user leaves before the search for it answers.
        Steps.fix(47.6062, -122.3321);
        // Runs one main-looper task, enough to start the search for the new location but not to
        // deliver its answer.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The shadow's controller field is read by reflection to drive the activity through pause,
        // stop and destroy.
        ActivityController<? extends Activity> controller = ReflectionHelpers.getField(shadowOf(locator), "controller");
        controller.pause().stop().destroy();
        // Runs the remaining tasks, including the search's late answer, which must not fail on the
        // destroyed screen.
        AppDriver.idle();
    }

    private static Activity openLocator() {
        Activity locator = AppDriver.drawer(AppDriver.startLoggedIn(), "Resource Locator");
        assertEquals(ResourceTrackerActivity.class, locator.getClass());
        return locator;
    }

    private static Fragment tracker(Activity locator) {
        // The locator's content fragment, which holds the pager and the map tab.
        return ((FragmentActivity) locator).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list shown on the pager's page at this index (0 demos, 1 materials). */
    private static ListView page(Activity locator, int index) {
        Steps.frame();
        // The pager's adapter files each page's fragment under this tag.
        Fragment page = tracker(locator).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.internal_pager + ":" + index);
        // Each page fragment's view holds its list under large_list_view.
        return page.getView().findViewById(R.id.large_list_view);
    }

    /** The title in the action bar, once a frame has drawn it (menus are built on a frame). */
    private static String title(Activity activity) {
        Steps.frame();
        return activity.getActionBar().getTitle().toString();
    }

    /** The positions of the markers on the shown map with this id (the map must be shown). */
    private static List<String> markers(Activity activity, int mapId) {
        View map = AppDriver.view(activity, mapId);
        assertEquals(View.VISIBLE, map.getVisibility());
        List<String> positions = new ArrayList<>();
        // The map's first child is a group of marker views, each tagged with its LatLng.
        ViewGroup labels = (ViewGroup) ((ViewGroup) map).getChildAt(0);
        for (int i = 0; i < labels.getChildCount(); i++) {
            LatLng position = (LatLng) labels.getChildAt(i).getTag();
            // The doubles are joined as written, so 47.6101 and -122.2015 give 47.6101,-122.2015.
            positions.add(position.latitude + "," + position.longitude);
        }
        return positions;
    }

    private static List<String> labels(MapView map) {
        List<String> titles = new ArrayList<>();
        // Uses the same first child as markers, but reads each marker view's text as its label.
        ViewGroup labels = (ViewGroup) map.getChildAt(0);
        for (int i = 0; i < labels.getChildCount(); i++) {
            titles.add(((TextView) labels.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
