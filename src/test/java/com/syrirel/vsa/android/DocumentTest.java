/*
 * Covers documents end to end under Robolectric. It tests opening a document in the web viewer or,
 * when the store holds a copy, in an outside PDF app; keeping it offline through the download
 * manager; and e-mailing it. It also checks the store's sync lists, its favourites and the
 * follow-up e-mail layout. Every test starts from a fresh document store with its background work
 * run inline, so effects are visible as soon as a call returns. Downloads are finished or failed
 * by hand through the download manager shadow and then announced by broadcast, and e-mails are
 * checked by parsing their preview HTML.
 */
package com.syrirel.vsa.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.activity.FollowUpsActivity;
import com.syrirel.vsa.android.activity.MessageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opening, keeping offline and e-mailing a document, and the rules beneath them:
 * the document store's sync lists and favourites, and the follow-up e-mail template.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A new store for each test keeps state left by another test out of sight.
        Screens.newDocumentStore();
        // The store's background work runs as it is handed over, so a test sees its end.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aDocumentOpensInTheWebViewerOrItsCachedCopyInAnOutsideViewer() throws Exception {
        // The datasheet, 301, gets a kept copy before any screen opens; the manual, 302, has none.
        File copy = cachedCopy(Screens.document(301));
        Activity category = category();
        ListView documents = Screens.lists(category).get(1);
        // A document with a kept copy shows the selected file icon; one without shows the normal
        // icon.
        assertEquals(R.drawable.ic_file_large_selected, thumbnail(documents, "DM-200 Datasheet"));
        assertEquals(R.drawable.ic_file_large_normal, thumbnail(documents, "DM-200 User Manual"));

        Activity viewer = Steps.tapRow(category, documents, "DM-200 User Manual");
        assertEquals("DM-200 User Manual", viewer.getActionBar().getTitle());
        WebView web = (WebView) AppDriver.view(viewer, R.id.document_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // With no kept copy the manual loads in the web viewer, with the document's address
        // URL-encoded into the viewer's query.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode("http://127.0.0.1/documents/302.pdf"),
                shadowOf(web).getLastLoadedUrl());

        viewer = Steps.tapRow(category, documents, "DM-200 Datasheet");
        // With a kept copy the web view is hidden, and because no app can open the copy yet, a
        // dialog asks for a viewer.
        assertEquals(View.GONE, AppDriver.view(viewer, R.id.document_webview).getVisibility());
        assertEquals("Viewer Required", shadowOf(AppDriver.dialog()).getTitle());

        installReader();
        AppDriver.view(viewer, R.id.button_reopen_document).performClick();
        Intent opened = Screens.started();
        assertEquals(Uri.fromFile(copy), opened.getData());
        assertEquals("application/*", opened.getType());
    }

    @Test
    public void anOpenDocumentShowsAgainWhenTheViewerIsRecreated() {
        Activity category = category();
        Activity viewer = Steps.recreate(Steps.tapRow(category, Screens.lists(category).get(1), "DM-200 User Manual"));
        assertEquals("DM-200 User Manual", viewer.getActionBar().getTitle());
        WebView web = (WebView) AppDriver.view(viewer, R.id.document_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode("http://127.0.0.1/documents/302.pdf"),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aDocumentKeptOfflineOpensItsKeptCopyOnceDownloadedUntilItIsLetGo() throws Exception {
        Activity category = category();
        ListView documents = Screens.lists(category).get(1);
        Activity viewer = Steps.tapRow(category, documents, "DM-200 User Manual");
        AnodeObject manual = Screens.document(302);
        DocumentStore store = DocumentStore.getInstance(app);
        assertEquals(R.drawable.ic_menu_file_off, downloadIcon(viewer));

        // The download item switches the icon on, marks the document a favourite and queues one
        // download of its file.
        AppDriver.menu(viewer, R.id.download);
        assertEquals(R.drawable.ic_menu_file_on, downloadIcon(viewer));
        assertTrue(store.isDocumentFavorite(manual));
        Map<Long, String> downloads = Screens.downloads();
        assertEquals(asList("http://127.0.0.1/documents/302.pdf"), new ArrayList<>(downloads.values()));

        // The download manager writes the file where the request asked, then tells every screen
        // that listens; the viewer, showing the remote copy, opens the kept one in a PDF app.
        installReader();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloads.keySet().iterator().next();
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        // The file is written at the request's own destination so that the store finds it where it
        // asked.
        File copy = new File(shadowOf(request).getDestination().getPath());
        write(copy, "%PDF-1.4\n");
        // The status is set to successful before the broadcast, so the completion the broadcast
        // announces is a finished download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppDriver.idle();
        assertEquals(Uri.fromFile(copy), Screens.started().getData());

        // Back on the list the row shows the kept copy, and reopening it opens that copy.
        viewer.finish();
        AppDriver.idle();
        // The row now shows the selected icon of a kept document.
        assertEquals(R.drawable.ic_file_large_selected, thumbnail(documents, "DM-200 User Manual"));
        Screens.tapRow(documents, "DM-200 User Manual");
        // Tapping the row starts the viewer, which is opened from that intent; it hides the web
        // view and hands the kept copy straight to the PDF app.
        viewer = Screens.open(Screens.started());
        assertEquals(View.GONE, AppDriver.view(viewer, R.id.document_webview).getVisibility());
        assertEquals(Uri.fromFile(copy), Screens.started().getData());

        // Pressing download again lets the copy go: the icon switches off and the document is no
        // longer a favourite.
        AppDriver.menu(viewer, R.id.download);
        assertEquals(R.drawable.ic_menu_file_off, downloadIcon(viewer));
        assertFalse(store.isDocumentFavorite(manual));
    }

    @Test
    public void aFailedDownloadLeavesTheViewerOnThePageTheUserReached() {
        Activity category = category();
        Activity viewer = Steps.tapRow(category, Screens.lists(category).get(1), "DM-200 User Manual");
        AppDriver.menu(viewer, R.id.download);
        // The user follows a link inside the web viewer; then the download manager gives up.
        WebView web = (WebView) AppDriver.view(viewer, R.id.document_webview);
        web.loadUrl("http://127.0.0.1/documents/302.pdf#page=2");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = Screens.downloads().keySet().iterator().next();
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppDriver.idle();
        // After the failure the viewer neither reloads the document nor hides the web view.
        assertEquals("http://127.0.0.1/documents/302.pdf#page=2", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void emailingADocumentPreviewsItAndTheBackendSendsIt() {
        Activity category = category();
        ListView documents = Screens.lists(category).get(1);
        // The e-mail step is reached through the row's context-menu icon, which needs the laid-out
        // row.
        shownRow(documents, "DM-200 User Manual").findViewById(R.id.context_menu_icon).performClick();
        AppDriver.idle();
        ListView contextMenu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Email", ((TextView) contextMenu.getChildAt(0).findViewById(android.R.id.title)).getText());
        // Email is the first item of the context menu.
        contextMenu.performItemClick(contextMenu.getChildAt(0), 0, 0);
        // settle returns the screen now in front, which must be the message composer.
        Activity message = AppDriver.settle(category);
        assertTrue(message instanceof MessageActivity);
        String html = Screens.html(message, R.id.preview_webview);
        // The HTML is the failure message, so a mismatch prints the whole preview; the document is
        // linked by its address with its size in parentheses.
        assertTrue(html, html.contains("<a href=\"http://127.0.0.1/documents/302.pdf\">DM-200 User Manual</a> (2.0 mb)"));

        AnodeObject sent = Screens.send(message, "chris.buyer@example.com");
        assertEquals("chris.buyer@example.com", sent.getString("to"));
        assertEquals("alex.rep@example.com", sent.getString("from"));
        // The sent body is exactly the previewed HTML; the sender is the logged-in user.
        assertEquals(html, sent.getString("message"));

        // The viewer's menu hands the shown document to the same e-mail step.
        Activity viewer = Steps.tapRow(category, documents, "DM-200 Datasheet");
        // The viewer's email item starts ACTION_EMAIL_DOCUMENT carrying the shown document, id
        // 301.
        shadowOf(viewer).clickMenuItem(R.id.email);
        Intent email = Screens.started();
        assertEquals(FollowUpsActivity.ACTION_EMAIL_DOCUMENT, email.getAction());
        assertEquals(Long.valueOf(301), ((AnodeObject) email.getSerializableExtra(FollowUpsActivity.EMAIL_DOCUMENT)).getObjectId());
    }

    @Test
    public void syncBringsTheDocumentsOfEachListsEnabledTypes() throws Exception {
        DocumentStore store = DocumentStore.getInstance(app);
        store.loadSyncPreferences();
        // Each sync list holds a JSON object of document types switched on; here one type is
        // turned on in each of the three lists.
        store.syncPreferences.getJSONObject("top_20").put("datasheet", true);
        store.syncPreferences.getJSONObject("recent").put("video", true);
        store.syncPreferences.getJSONObject("all").put("brochure", true);
        store.saveSyncPreferences();
        // Saving the preferences leads to queued downloads once idle work has run.
        AppDriver.idle();
        // Top 20: ranked products only (not TL-10's datasheet); new: recent products only (not
        // DM-200's video); all: every product's brochures.
        List<String> queued = new ArrayList<>(Screens.downloads().values());
        // Five downloads in all; comparing them as sets ignores their order.
        assertEquals(queued.toString(), 5, queued.size());
        assertEquals(new HashSet<>(asList("http://127.0.0.1/documents/301.pdf", "http://127.0.0.1/documents/306.pdf",
                "http://127.0.0.1/media/308.mp4", "http://127.0.0.1/documents/305.pdf",
                "http://127.0.0.1/documents/310.pdf")), new HashSet<>(queued));
    }

    @Test
    public void favouritesAreKeptOnceAndOutliveTheStoreUntilRemoved() {
        AnodeObject video = Screens.document(304);
        AnodeObject datasheet = Screens.document(309);
        DocumentStore store = DocumentStore.getInstance(app);
        // Adding the same video twice queues it only once; with the datasheet that makes two
        // downloads.
        store.addDocumentToFavorites(video);
        store.addDocumentToFavorites(video);
        store.addDocumentToFavorites(datasheet);
        assertEquals(2, Screens.downloads().size());

        // A new store instance still knows the favourite, so favourites outlive the instance; a
        // removal outlives it too while the other favourite stays.
        store = Screens.newDocumentStore();
        assertTrue(store.isDocumentFavorite(video));
        store.removeDocumentIdFromFavorites(video.getObjectId());
        store = Screens.newDocumentStore();
        assertFalse(store.isDocumentFavorite(video));
        assertTrue(store.isDocumentFavorite(datasheet));
    }

    @Test
    public void followUpEmailGroupsDocumentsByContextThenTypeWithTheirSizes() {
        AppDriver.startLoggedIn();
        FollowUpsActivity followUps = (FollowUpsActivity) AppDriver.launch(new Intent(app, FollowUpsActivity.class));
        AnodeObject order = Steps.stored("follow_up", "name", "Cascade Electric meter order");
        AnodeObject demo = Steps.stored("follow_up", "name", "Northwind thermal demo");
        // The demo's items are appended to the order, so one e-mail mixes documents from two
        // products.
        order.getList("follow_up_items").addAll(demo.getList("follow_up_items"));

        followUps.emailFollowUp(order);
        String html = Screens.html(AppDriver.settle(followUps), R.id.preview_webview);
        Map<String, Map<String, List<String>>> groups = new LinkedHashMap<>();
        groups.put("DM-200 Digital Multimeter", Screens.sectionsOf(
                "datasheet", asList("DM-200 Datasheet (512.0 kb) http://127.0.0.1/documents/301.pdf"),
                "manual", asList("DM-200 User Manual (2.0 mb) http://127.0.0.1/documents/302.pdf")));
        groups.put("Ti-50 Thermal Imager", Screens.sectionsOf(
                "brochure", asList("Thermal Imaging Brochure (1.0 mb) http://127.0.0.1/documents/305.pdf")));
        // Expected: documents grouped by product, then by type, each with its size and address.
        assertEquals(html, groups, groups(html));
    }

    /** A category's screen, reached from the catalogue as the user does. */
    private static Activity category() {
        Activity catalog = AppDriver.startLoggedIn();
        return Steps.tapRow(catalog, Steps.list(catalog, R.id.large_list_view), "Digital Multimeters");
    }

    /** An earlier download left this copy of the document in the store. */
    private File cachedCopy(AnodeObject document) throws Exception {
        // Copies are named by document id plus "-en.pdf" in the store's external folder, for
        // example 301-en.pdf.
        File copy = new File(app.getExternalFilesDir("document_store"), document.getObjectId() + "-en.pdf");
        write(copy, "%PDF-1.4\n");
        // The index entry maps the id to its update time and file address; the store is rebuilt
        // afterwards so that it reads this index.
        JSONObject entry = new JSONObject().put("updated_at", "2024-03-01T10:00:00.000Z")
                .put("file_uri", Uri.fromFile(copy).toString());
        write(new File(app.getFilesDir(), "document_store_index.json"),
                new JSONObject().put(document.getObjectId().toString(), entry).toString());
        Screens.newDocumentStore();
        return copy;
    }

    /** A PDF app is installed: it opens PDF files handed to it. */
    private void installReader() throws Exception {
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.ReadActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, filter);
    }

    private static void write(File file, String text) throws IOException {
        // The file is overwritten, and try-with-resources closes the writer even if the write
        // fails.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static int thumbnail(ListView list, String title) {
        ImageView icon = Steps.row(list, title).findViewById(R.id.thumbnail_icon);
        // getCreatedFromResId gives the resource the drawable came from, so icons are compared by
        // resource id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static int downloadIcon(Activity viewer) {
        return shadowOf(Screens.optionsMenu(viewer).findItem(R.id.download).getIcon()).getCreatedFromResId();
    }

    /** The row the list shows (laid out, so a tap inside it reaches the list). */
    private static View shownRow(ListView list, String title) {
        // Only children the list has laid out are searched; if none matches, an AssertionError
        // fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title_text);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No shown row " + title);
    }

    /** The follow-up e-mail read back: group, then type, then "name (size) url" of each document. */
    private static Map<String, Map<String, List<String>>> groups(String html) {
        Map<String, Map<String, List<String>>> groups = new LinkedHashMap<>();
        // Splitting on the group heading leaves the text before the first heading in a chunk
        // without a closing tag, which is skipped.
        for (String group : html.split("<h3>")) {
            if (!group.contains("</h3>")) {
                continue;
            }
            List<Object> types = new ArrayList<>();
            // Each type chunk adds its heading and then its document list, alternating, as
            // sectionsOf takes them; the chunk before the first type heading lacks the closing tag
            // and is skipped.
            for (String type : group.split("<h4>")) {
                if (type.contains("</h4>")) {
                    List<String> documents = new ArrayList<>();
                    // Only list items shaped as a link followed by a size in parentheses are read:
                    // an item linking N to address u with size 2.0 mb becomes "N (2.0 mb) u", and
                    // items without a size are dropped.
                    Matcher link = Pattern.compile("<li><a href=\"([^\"]*)\">([^<]*)</a> \\(([^)]*)\\)</li>").matcher(type);
                    while (link.find()) {
                        documents.add(link.group(2) + " (" + link.group(3) + ") " + link.group(1));
                    }
                    types.add(type.substring(0, type.indexOf("</h4>")));
                    types.add(documents);
                }
            }
            // The group's title is the text up to its closing heading tag.
            groups.put(group.substring(0, group.indexOf("</h3>")), Screens.sectionsOf(types.toArray()));
        }
        return groups;
    }
}
