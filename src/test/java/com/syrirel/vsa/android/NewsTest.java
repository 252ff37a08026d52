/*
 * Robolectric tests of the What's New list and of one news item's detail and e-mail. Rows are laid
 * out by item type. A launch item opens the product screen, while an extended item opens its
 * detail in the same activity, with related documents and products. The detail's email menu builds
 * an HTML message, which is sent and then read back from storage.
 */
package com.syrirel.vsa.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.activity.MessageActivity;
import com.syrirel.vsa.android.activity.NewsListActivity;
import com.syrirel.vsa.android.activity.ProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What's New and e-mailing a news item. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void newsListsItemsByTypeAndOpensLaunchesAsProductsOthersAsDetails() {
        Activity news = AppDriver.drawer(AppDriver.startLoggedIn(), "What's New");
        assertTrue(news instanceof NewsListActivity);
        ListView list = Steps.list(news, R.id.large_list_view);
        // The four seeded items are expected in this order.
        assertEquals(asList("Blog: Five Thermal Imaging Tips", "Firmware Recall Notice", "Launch: Ti-50 Thermal Imager",
                "Spring Trade-Up Program"), Steps.rows(list));
        // Row layouts differ by type. A null result means that row's layout has no thumbnail view,
        // or no caption view.
        assertNull(Steps.row(list, "Firmware Recall Notice").findViewById(R.id.thumbnail_icon));
        assertNull(Steps.row(list, "Blog: Five Thermal Imaging Tips").findViewById(R.id.caption_text));
        assertEquals("Now shipping", Screens.text(Steps.row(list, "Launch: Ti-50 Thermal Imager"), R.id.caption_text));
        assertEquals("Ends June 30", Screens.text(Steps.row(list, "Spring Trade-Up Program"), R.id.caption_text));

        // A launch item opens the product screen titled with the product's name.
        Activity product = Steps.tapRow(news, list, "Launch: Ti-50 Thermal Imager");
        assertTrue(product instanceof ProductDetailActivity);
        assertEquals("Ti-50 Thermal Imager", product.getActionBar().getTitle());
        assertEquals("<p>Meet the Ti-50 Thermal Imager.</p>", Screens.html(product, R.id.product_detail_webview));

        // The extended item's detail replaces the list in the same activity, so the list is looked
        // up again.
        ListView detail = tradeUp(news, list);
        assertEquals("<p>Trade in any meter for credit toward a DM-300.</p>", Screens.html(news, R.id.description_webview));
        assertEquals(Screens.sectionsOf("Related Documents", asList("DM-200 Datasheet"),
                "Related Products", asList("DM-300 True-RMS Multimeter", "DM-200 Digital Multimeter")), Screens.sections(detail));

        ListAdapter rows = detail.getAdapter();
        // The last detail row is the promotion link. Tapping it sends ACTION_VIEW to a URL that
        // ends with the stored token as a query parameter.
        rows.getView(rows.getCount() - 1, null, detail).performClick();
        AppDriver.idle();
        Intent promotion = Screens.started();
        assertEquals(Intent.ACTION_VIEW, promotion.getAction());
        String token = Steps.stored("token").get(0).getString("token");
        assertTrue(promotion.getDataString().startsWith("http://127.0.0.1/promotions/trade-up?"));
        assertTrue(promotion.getDataString().endsWith("_token=" + token));
    }

    @Test
    public void aNewsItemIsEmailedWithItsDescriptionAndLinks() {
        Activity news = AppDriver.drawer(AppDriver.startLoggedIn(), "What's New");
        tradeUp(news, Steps.list(news, R.id.large_list_view));
        Activity message = AppDriver.menu(news, R.id.email);
        assertTrue(message instanceof MessageActivity);
        String html = Screens.html(message, R.id.preview_webview);
        assertTrue(html, html.contains("<div><p>Trade in any meter for credit toward a DM-300.</p></div>"));
        // Document links first, then product links.
        int document = html.indexOf("<a href=\"http://127.0.0.1/documents/301.pdf\">DM-200 Datasheet</a>");
        int first = html.indexOf("<a href=\"http://127.0.0.1/products/202\">DM-300 True-RMS Multimeter</a>");
        int second = html.indexOf("<a href=\"http://127.0.0.1/products/201\">DM-200 Digital Multimeter</a>");
        // indexOf gives -1 when a link is missing, so the 0 check proves the document link is
        // present. The rest fixes the order of the links.
        assertTrue(html, 0 <= document && document < first && first < second);

        // Screens.send sends the message to the address and returns the stored record. Its body
        // must equal the previewed HTML exactly.
        AnodeObject sent = Screens.send(message, "dana.lead@example.com");
        assertEquals("dana.lead@example.com", sent.getString("to"));
        assertEquals(html, sent.getString("message"));
    }

    @Test
    public void aNewsItemsScreenShowsTheNewsAgainWhenRecreated() {
        Activity news = AppDriver.drawer(AppDriver.startLoggedIn(), "What's New");
        tradeUp(news, Steps.list(news, R.id.large_list_view));
        news = Steps.recreate(news);
        // After recreation the full list of four items is shown again, not the detail.
        assertEquals(4, Steps.rows(Steps.list(news, R.id.large_list_view)).size());
    }

    /** Opens the extended news item; returns the detail's list. */
    private static ListView tradeUp(Activity news, ListView list) {
        // The detail is loaded into the same large_list_view id, which is why that id is looked up
        // again after the tap.
        Steps.tapRow(news, list, "Spring Trade-Up Program");
        return Steps.list(news, R.id.large_list_view);
    }
}
