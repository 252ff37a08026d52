/*
 * Walks the product catalogue screens under Robolectric: the category list, a category's Products
 * and Documents tabs, search from the options menu, and a product's About, Documents and Related
 * tabs. Each test starts logged in on the catalogue, taps rows to reach the next screen, and
 * compares its lists as section titles with their row titles through Screens.sections. Images are
 * checked by waiting for the loader to set them, and one test recreates the category and product
 * screens to check that their content comes back.
 */
package com.syrirel.vsa.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solvera.anode.AnodeClient;
import com.syrirel.vsa.android.activity.ProductCategoryListActivity;
import com.syrirel.vsa.android.activity.ProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;

/** Browsing the catalogue, searching it and a product's details. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Test
    public void aCategoryShowsItsProductsBySectionAndItsDocumentsByType() {
        Activity catalog = AppDriver.startLoggedIn();
        ListView categories = Steps.list(catalog, R.id.large_list_view);
        assertEquals(asList("Digital Multimeters", "Thermal Imagers"), Steps.rows(categories));
        // Category rows carry a thumbnail that is loaded in the background, so the test waits for
        // it.
        showsImage(Steps.row(categories, "Digital Multimeters").findViewById(R.id.thumbnail_icon));

        Activity category = Steps.tapRow(catalog, categories, "Digital Multimeters");
        assertTrue(category instanceof ProductCategoryListActivity);
        assertEquals("Digital Multimeters", category.getActionBar().getTitle());
        assertEquals(asList("Products", "Documents"), Screens.tabs(category));
        List<ListView> pages = Screens.lists(category);
        // A product can sit in two sections: the featured one also appears under Products.
        assertEquals(Screens.sectionsOf("Featured", asList("DM-300 True-RMS Multimeter"),
                "Products", asList("DM-200 Digital Multimeter", "DM-300 True-RMS Multimeter"),
                "Accessories", asList("TL-10 Test Lead Set")).toString(), Screens.sections(pages.get(0)).toString());
        assertEquals(Screens.sectionsOf("Datasheets", asList("DM-200 Datasheet", "TL-10 Test Leads Datasheet"),
                "Manuals", asList("DM-200 User Manual"),
                "Sales Presentations", asList("DM-200 Sales Presentation"),
                "Videos", asList("DM-200 Product Video")), (Screens.sections(pages.get(1))));
        View manual = Steps.row(pages.get(1), "DM-200 User Manual");
        // Document rows show the file size in the "2.0 mb" form and the file type as a short
        // label.
        assertEquals("2.0 mb", Screens.text(manual, R.id.detail_text));
        assertEquals("pdf", Screens.text(manual, R.id.file_type_label));
    }

    @Test
    public void searchShowsMatchingProductsAndClearingBringsTheCategoriesBack() {
        Activity catalog = AppDriver.startLoggedIn();
        SearchView search = (SearchView) Screens.optionsMenu(catalog).findItem(R.id.product_search).getActionView();
        ListView list = Steps.list(catalog, R.id.large_list_view);

        // Submitting the query replaces the category rows with matching products; "ti-" finds
        // names starting "Ti-", so letter case does not block the match.
        search.setQuery("ti-", true);
        AppDriver.idle();
        assertEquals(asList("Ti-50 Thermal Imager", "Ti-80 Thermal Imager"), Steps.rows(list));
        Activity product = Steps.tapRow(catalog, list, "Ti-80 Thermal Imager");
        assertTrue(product instanceof ProductDetailActivity);
        assertEquals("Ti-80 Thermal Imager", product.getActionBar().getTitle());

        // Clearing the query, even without submitting it, brings the category rows back into the
        // same list.
        search.setQuery("", false);
        AppDriver.idle();
        assertEquals(asList("Digital Multimeters", "Thermal Imagers"), Steps.rows(list));
    }

    @Test
    public void productDetailsShowAboutDocumentsAndRelatedProducts() throws Exception {
        Activity catalog = AppDriver.startLoggedIn();
        Activity category = Steps.tapRow(catalog, Steps.list(catalog, R.id.large_list_view), "Digital Multimeters");
        Activity product = Steps.tapRow(category, Screens.lists(category).get(0), "DM-300 True-RMS Multimeter");
        assertEquals("DM-300 True-RMS Multimeter", product.getActionBar().getTitle());
        assertEquals(asList("About", "Documents", "Related"), Screens.tabs(product));
        Steps.frame();
        showsImage(AppDriver.view(product, R.id.product_detail_product_image));

        assertEquals("DM-300 True-RMS Multimeter", text(product, R.id.product_detail_title_text));
        // The new-product badge is shown and the obsolete badge is gone for this product.
        assertEquals(View.VISIBLE, AppDriver.view(product, R.id.product_detail_new_product_badge).getVisibility());
        assertEquals(View.GONE, AppDriver.view(product, R.id.product_detail_obsolete_badge).getVisibility());
        // The expected date is built from the stored timestamp with the same month-day-year
        // pattern in the default time zone, so the check holds in whatever zone the test runs.
        assertEquals(new SimpleDateFormat("LLL d, yyyy").format(AnodeClient.dateFormat.parse("2024-04-01T00:00:00.000Z")),
                text(product, R.id.product_detail_date_text));
        assertTrue(Screens.html(product, R.id.product_detail_webview).contains("DM-300 True-RMS Multimeter: rugged"));
        // Tapping the link row starts an ACTION_VIEW intent for the product's web page.
        AppDriver.view(product, R.id.product_detail_link_row).performClick();
        Intent link = Screens.started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/products/202", link.getDataString());

        ((TabWidget) AppDriver.view(product, android.R.id.tabs)).getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) AppDriver.view(product, R.id.internal_pager)).getCurrentItem());
        // On the product screen the first list holds its documents and the second its related
        // products.
        List<ListView> pages = Screens.lists(product);
        assertEquals(Screens.sectionsOf("Datasheets", asList("DM-200 Datasheet"), "Manuals", asList("DM-200 User Manual")),
                (Screens.sections(pages.get(0))));
        assertEquals(Screens.sectionsOf("Products", asList("DM-200 Digital Multimeter"),
                "Accessories", asList("TL-10 Test Lead Set")).toString(), Screens.sections(pages.get(1)).toString());
    }

    @Test
    public void aCategoryAndAProductShowTheirContentAgainWhenTheScreenIsRecreated() {
        Activity catalog = AppDriver.startLoggedIn();
        Activity category = Steps.tapRow(catalog, Steps.list(catalog, R.id.large_list_view), "Digital Multimeters");
        category = Steps.recreate(category);
        // The flattened rows list DM-300 twice, once under Featured and once under Products.
        assertEquals(asList("DM-300 True-RMS Multimeter", "DM-200 Digital Multimeter", "DM-300 True-RMS Multimeter",
                "TL-10 Test Lead Set"), Steps.rows(Screens.lists(category).get(0)));

        Activity product = Steps.tapRow(category, Screens.lists(category).get(0), "DM-300 True-RMS Multimeter");
        Steps.frame();
        product = Steps.recreate(product);
        Steps.frame();
        assertEquals("DM-300 True-RMS Multimeter", text(product, R.id.product_detail_title_text));
        assertEquals(Screens.sectionsOf("Datasheets", asList("DM-200 Datasheet"), "Manuals", asList("DM-200 User Manual")),
                Screens.sections(Screens.lists(product).get(0)));
    }

    /** The image view gets its picture, which the image loader reads off the main thread. */
    private static void showsImage(View view) {
        // Any drawable counts; only its presence is checked, not which picture it is.
        Steps.waitFor(() -> ((ImageView) view).getDrawable() != null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) AppDriver.view(activity, id)).getText().toString();
    }
}
