/*
 * Robolectric tests of the content screens reached from the drawer or from a push. Promotions and
 * media each split into a Customer tab and a second tab. Podcasts show an episode detail with a
 * play button, playbooks group documents by type, and training resources are browsed down to one
 * document. After a tap, the tests read the next started intent, or open it with Screens.open, to
 * check the viewer, video and audio intents. Other tests store records without images to check
 * that a row view reused by the adapter drops the old thumbnail, and recreate screens to check
 * which list comes back.
 */
package com.syrirel.vsa.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.activity.DocumentViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.util.ArrayList;
import java.util.List;

/** Promotions, media, podcasts, playbooks and training resources. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void promotionsAreSplitIntoCustomerAndSpiffsAndATapShowsTheDetail() {
        Activity promotions = AppDriver.drawer(AppDriver.startLoggedIn(), "Promotions");
        // twoTabs checks the tab titles and the rows of both lists, then returns the second list
        // for tapping.
        ListView spiffs = twoTabs(promotions, "Spiffs", R.id.spiffs_list_view,
                asList("Free Test Leads with DM-300", "Thermal Imager Rebate"),
                asList("Q2 Sales Spiff: Ti-50", "Distributor Bonus Program"));

        Steps.tapRow(promotions, spiffs, "Distributor Bonus Program");
        // The detail's web view holds the promotion's description HTML.
        assertEquals("<p>Distributor Bonus Program.</p>", Screens.html(promotions, R.id.description_webview));
    }

    @Test
    public void mediaListsCustomerAndSalesVideosAndATapPlaysTheVideo() {
        Activity media = AppDriver.drawer(AppDriver.startLoggedIn(), "Media");
        ListView sales = twoTabs(media, "Sales", R.id.sales_list_view,
                asList("DM-200 in Action", "Thermal Imaging Basics"), asList("Selling the DM-200", "Ti-80 Sales Training"));

        Screens.tapRow(sales, "Ti-80 Sales Training");
        // A video row starts DocumentViewerActivity with the document record as a serializable
        // extra. Its object id 308 matches the video URL checked below.
        Intent document = Screens.started();
        assertEquals(DocumentViewerActivity.class.getName(), document.getComponent().getClassName());
        assertEquals(Long.valueOf(308), ((AnodeObject) document.getSerializableExtra(DocumentViewerActivity.DOCUMENT_EXTRA)).getObjectId());
        // Opening that intent in the viewer sends ACTION_VIEW with the video URL and the video/mp4
        // type, so playback goes to another app.
        Screens.open(document);
        Intent video = Screens.started();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://127.0.0.1/media/308.mp4", video.getDataString());
        assertEquals("video/mp4", video.getType());
    }

    @Test
    public void podcastsListNewestFirstAndAnEpisodeShowsItsDetailAndPlays() {
        Activity podcasts = AppDriver.drawer(AppDriver.startLoggedIn(), "Podcasts");
        ListView list = Steps.list(podcasts, R.id.large_list_view);
        // Episode 2 is listed before episode 1, and each row's detail text is the publish date
        // formatted as month, day and year.
        assertEquals(asList("Episode 2: Finding Hot Spots", "Episode 1: Meter Safety"), Steps.rows(list));
        assertEquals("April 8, 2024", Screens.text(Steps.row(list, "Episode 2: Finding Hot Spots"), R.id.detail_text));

        Steps.tapRow(podcasts, list, "Episode 2: Finding Hot Spots");
        // The episode detail replaces the list in the same activity, so its views are looked up
        // from the decor view.
        assertEquals("April 8, 2024", Screens.text(podcasts.getWindow().getDecorView(), R.id.publishedAt));
        assertEquals("Thermal imaging in electrical panels.",
                Screens.text(podcasts.getWindow().getDecorView(), R.id.episodeDescription));
        // The play button sends ACTION_VIEW with the episode URL and an audio MIME type.
        AppDriver.view(podcasts, R.id.playButton).performClick();
        Intent play = Screens.started();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://127.0.0.1/podcasts/702.mp3", play.getDataString());
        assertEquals("audio/mp3", play.getType());
    }

    @Test
    public void playbooksListByNameAndATapShowsItsDocumentsByType() {
        // The test logs in first and then launches the push's intent, which opens the playbooks
        // screen.
        AppDriver.startLoggedIn();
        // A playbook push's notification, touched, opens the playbooks.
        Activity playbooks = AppDriver.launch(Steps.push("New playbook: Thermal Imaging", "playbook_posted"));
        assertEquals("Playbooks", playbooks.getActionBar().getTitle());
        ListView list = Steps.list(playbooks, R.id.large_list_view);
        assertEquals(asList("Multimeter Playbook", "Thermal Imaging Playbook"), Steps.rows(list));
        assertEquals("Positioning thermal imagers.", Screens.text(Steps.row(list, "Thermal Imaging Playbook"), R.id.detail_text));
        // Text takes the Bitter font of its style: regular rows, bold section headers.
        assertEquals("font/Bitter-Regular.otf", font(Steps.row(list, "Thermal Imaging Playbook").findViewById(R.id.title_text)));

        Steps.tapRow(playbooks, list, "Thermal Imaging Playbook");
        // sectionsOf pairs each document-type header with the documents under it, in the order
        // shown.
        assertEquals(Screens.sectionsOf("Sales Presentations", asList("Ti-50 Sales Presentation"),
                "Brochures", asList("Thermal Imaging Brochure"), "Videos", asList("Thermal Imager Training Video")),
                Screens.sections(Steps.list(playbooks, R.id.large_list_view)));
        ListView documents = Steps.list(playbooks, R.id.large_list_view);
        // Position 0 of the document list is a section header, so its text uses the bold face.
        assertEquals("font/Bitter-Bold.otf", font(documents.getAdapter().getView(0, null, documents)));
    }

    @Test
    public void trainingResourcesLeadFromHandlesThroughCategoriesToADocument() {
        Activity training = AppDriver.drawer(AppDriver.startLoggedIn(), "Training Resources");
        // Each tap replaces the rows of the same large list, so the list is looked up again after
        // every step.
        assertEquals(asList("Sales Training", "Product Training"), Steps.rows(Steps.list(training, R.id.large_list_view)));
        Steps.tapRow(training, Steps.list(training, R.id.large_list_view), "Product Training");
        assertEquals(asList("Meter Fundamentals", "thermal_fundamentals"), Steps.rows(Steps.list(training, R.id.large_list_view)));
        Steps.tapRow(training, Steps.list(training, R.id.large_list_view), "Meter Fundamentals");
        ListView documents = Steps.list(training, R.id.large_list_view);
        assertEquals(asList("DM-200 User Manual", "DM-200 Product Video"), Steps.rows(documents));

        // Tapping a document starts the viewer with the document's name as its title.
        Activity viewer = Steps.tapRow(training, documents, "DM-200 User Manual");
        assertTrue(viewer instanceof DocumentViewerActivity);
        assertEquals("DM-200 User Manual", viewer.getActionBar().getTitle());
    }

    @Test
    public void aRowReusedForAnItemWithoutAnImageShowsThatItemAndOpensIt() {
        Activity start = AppDriver.startLoggedIn();
        // These records are stored after start but before their screens open, so the lists include
        // them. They set no image, so their rows have no thumbnail to load.
        AnodeObject promotion = new AnodeObject("/promotion");
        promotion.setObject("name", "Meter Trade-In Days");
        promotion.setObject("confidential", false);
        promotion.setObject("extended", false);
        promotion.setObject("description", "<p>Meter Trade-In Days.</p>");
        AnodeObject video = new AnodeObject("/top_video");
        video.setObject("name", "Reading the Manual");
        video.setObject("top_video_type", "customer");
        // The video points at stored document 302, the id the viewer intent is checked for below.
        video.setObject("document", Screens.document(302));
        Steps.save(promotion);
        Steps.save(video);

        Activity promotions = AppDriver.drawer(start, "Promotions");
        // The new promotion is bound into the row that already loaded a seeded item's thumbnail.
        // The drawable must then be null rather than the stale image.
        View row = reuse(Steps.list(promotions, R.id.customer_list_view), "Free Test Leads with DM-300", "Meter Trade-In Days");
        assertNull(((ImageView) row.findViewById(R.id.thumbnail_icon)).getDrawable());
        // Clicking the reused row must open the item it now shows, not the one it showed before.
        row.performClick();
        AppDriver.settle(promotions);
        assertEquals("<p>Meter Trade-In Days.</p>", Screens.html(promotions, R.id.description_webview));

        Activity media = AppDriver.drawer(promotions, "Media");
        row = reuse(Steps.list(media, R.id.customer_list_view), "DM-200 in Action", "Reading the Manual");
        assertNull(((ImageView) row.findViewById(R.id.thumbnail_icon)).getDrawable());
        row.performClick();
        AppDriver.idle();
        // The intent started by the reused media row carries document 302, the new video's
        // document.
        assertEquals(Long.valueOf(302), ((AnodeObject) Screens.started().getSerializableExtra(DocumentViewerActivity.DOCUMENT_EXTRA)).getObjectId());

        Activity training = AppDriver.drawer(media, "Training Resources");
        Steps.tapRow(training, Steps.list(training, R.id.large_list_view), "Product Training");
        // Training categories get the same check one level down, after a category group is opened.
        row = reuse(Steps.list(training, R.id.large_list_view), "Meter Fundamentals", "thermal_fundamentals");
        assertNull(((ImageView) row.findViewById(R.id.thumbnail_icon)).getDrawable());
    }

    /**
     * The list, scrolled, shows the item with title {@code to} in the row that showed the one with
     * title {@code from}, once that row's thumbnail was loaded; returns that row.
     */
    private static View reuse(ListView list, String from, String to) {
        ListAdapter adapter = list.getAdapter();
        // The row is first built with no view to reuse, for the item titled from.
        View row = adapter.getView(Steps.rows(list).indexOf(from), null, list);
        ImageView thumbnail = row.findViewById(R.id.thumbnail_icon);
        // This waits until the thumbnail has loaded, so the row really holds an image before it is
        // reused.
        Steps.waitFor(() -> thumbnail.getDrawable() != null);
        // Passing the old row as convertView makes the adapter rebind it for the item titled to,
        // as ListView does when scrolling.
        row = adapter.getView(Steps.rows(list).indexOf(to), row, list);
        assertEquals(to, Screens.text(row, R.id.title_text));
        return row;
    }

    /** The font file the text view's typeface was made from. */
    private static String font(View text) {
        // Robolectric's typeface shadow keeps the font description the typeface was created from.
        // Its family name is the asset path.
        ShadowTypeface typeface = Shadow.extract(((TextView) text).getTypeface());
        return typeface.getFontDescription().getFamilyName();
    }

    @Test
    public void anEpisodesScreenShowsThePodcastsAgainWhenRecreated() {
        Activity podcasts = AppDriver.drawer(AppDriver.startLoggedIn(), "Podcasts");
        Steps.tapRow(podcasts, Steps.list(podcasts, R.id.large_list_view), "Episode 1: Meter Safety");
        podcasts = Steps.recreate(podcasts);
        // After recreation the podcast list is shown again instead of the episode detail.
        assertEquals(asList("Episode 2: Finding Hot Spots", "Episode 1: Meter Safety"),
                Steps.rows(Steps.list(podcasts, R.id.large_list_view)));
    }

    @Test
    public void afterTheTrainingDocumentsScreenIsRecreatedBackShowsTheirCategories() {
        Activity training = AppDriver.drawer(AppDriver.startLoggedIn(), "Training Resources");
        Steps.tapRow(training, Steps.list(training, R.id.large_list_view), "Product Training");
        Steps.tapRow(training, Steps.list(training, R.id.large_list_view), "Meter Fundamentals");
        training = Steps.recreate(training);
        // Back, after recreation, must return to the categories. Every list on the screen is
        // collected because more than one may be present.
        training.onBackPressed();
        AppDriver.idle();
        List<List<String>> shown = new ArrayList<>();
        for (ListView list : Screens.lists(training)) {
            shown.add(Steps.rows(list));
        }
        // contains is used because the other lists collected may hold other rows.
        assertTrue(shown.toString(), shown.contains(asList("Meter Fundamentals", "thermal_fundamentals")));
    }

    /** A Customer tab and a second tab, each listing its rows; returns the second tab's list. */
    private static ListView twoTabs(Activity screen, String secondTab, int secondList, List<String> customer,
            List<String> second) {
        // The first tab is always Customer, and the second tab's title is passed in.
        assertEquals(asList("Customer", secondTab), Screens.tabs(screen));
        assertEquals(customer, Steps.rows(Steps.list(screen, R.id.customer_list_view)));
        ListView list = Steps.list(screen, secondList);
        assertEquals(second, Steps.rows(list));
        return list;
    }
}
