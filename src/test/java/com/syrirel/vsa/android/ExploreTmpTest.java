package com.syrirel.vsa.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTmpTest {

    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String extra = v instanceof ListView ? " count=" + ((ListView) v).getCount() : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + extra + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void explore() {
        Activity catalog = AppDriver.startLoggedIn();
        System.out.println("MENU0 " + shadowOf(catalog).getOptionsMenu());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        System.out.println("MENU1 " + shadowOf(catalog).getOptionsMenu());
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(catalog);
        catalog.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        if (menu != null) {
            android.widget.SearchView sv = (android.widget.SearchView) menu.findItem(R.id.product_search).getActionView();
            sv.setQuery("ti-", true);
            AppDriver.idle();
            dump(AppDriver.view(catalog, R.id.content_frame), "");
            sv.setQuery("", false);
            AppDriver.idle();
            dump(AppDriver.view(catalog, R.id.content_frame), "");
        }
    }
}
