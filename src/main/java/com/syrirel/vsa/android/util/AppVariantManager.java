/*
 * Holds the single app variant record fetched through an AnodeQuery and derives UI settings from
 * it: an accent color with darker shades for tab backgrounds, and whether each menu entry may be
 * shown. initialize must run before getInstance, and fetchAppVariant must store a variant before
 * the color methods or canViewMenuItem give variant-based results.
 */
package com.syrirel.vsa.android.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvera.anode.AnodeException;
import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.CompletionCallback;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.R;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class AppVariantManager {
    private static AppVariantManager instance;
    private Context context;
    private AnodeObject variant = null;
    /**
     * Maps menu display names to the boolean field names read from the variant; Profile and
     * Offline Settings share the settings field.
     */
    private Dictionary<String, String> menuItems = new Hashtable<String, String>();
    private final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#181818");

    private AppVariantManager(Context context) {
        this.context = context;

        menuItems.put("Products", "products");
        menuItems.put("What's New", "whats_new");
        menuItems.put("Promotions", "promotions");
        menuItems.put("Register Opportunity", "register_opportunity");
        menuItems.put("Rep Activities", "rep_activities");
        menuItems.put("Resource Locator", "resource_locator");
        menuItems.put("Audit", "branch_audit");
        menuItems.put("Media", "top_videos");
        menuItems.put("Podcasts", "podcasts");
        menuItems.put("Training Resources", "training_resources");
        menuItems.put("Profile", "settings");
        menuItems.put("Offline Settings", "settings");

        menuItems.put("Branch", "contact_branch");
        menuItems.put("Inside Sales", "contact_inside_sales");
        menuItems.put("Fluke Sales", "contact_sales_engineer");
        menuItems.put("Support", "contact_tech_support");


    }

    public static void initialize(final Context context) {
        // Replaces any earlier instance, which drops its fetched variant.
        instance = new AppVariantManager(context);
    }

    public static AppVariantManager getInstance() {
        return instance;
    }

    public AnodeObject getVariant() {
        return variant;
    }

    public int backgroundColor() {
        // Any non-empty value goes to Color.parseColor, which throws IllegalArgumentException for
        // a string it cannot parse. A null or empty value falls back to the default color.
        String colorValue = variant.getString("accent_color");

        if (colorValue != null && colorValue.length() > 0) {
            return Color.parseColor(colorValue);
        }

        return DEFAULT_BACKGROUND_COLOR;
    }

    public int backgroundMediumColor() {
        // Scales only the HSV value, so the hue is kept and the shade is 80 percent as bright.
        return brightnessAdjust(backgroundColor(), 0.8f);
    }

    public int backgroundDarkColor() {
        // For the default #181818, the value 24/255 halves to about 12/255, which gives roughly
        // #0C0C0C.
        return brightnessAdjust(backgroundColor(), 0.5f);
    }

    public void fetchAppVariant(final CompletionCallback callback) {
        AnodeQuery query = new AnodeQuery("variant");
        query.findAllObjects(new ObjectsResultCallback() {
            @Override
            public void done(List<AnodeObject> result) {
                // When several records come back, only the first is kept.
                if (result.size() > 0) {
                    variant = result.get(0);
                    callback.done(variant);
                } else {
                    // With no records, the callback gets a blank variant but the field stays null,
                    // so canViewMenuItem then returns false for every name.
                    callback.done(new AnodeObject("variant"));
                }
            }

            @Override
            public void fail(AnodeException exception) {
                // The failure is handed on, so a caller waiting on the callback hears of it.
                Log.i("Variant", "error");
                callback.fail(exception);
            }
        });
    }

    /**
     * Returns false for names not in menuItems, and for any name before a variant is stored.
     * Otherwise it returns true when the variant's field reads as null or true, so only an
     * explicit false hides an item; for example, Media reads top_videos.
     */
    public Boolean canViewMenuItem(String name) {
        boolean result = false;
        String handle = menuItems.get(name);

        if (handle != null && variant != null) {
            Boolean hide = variant.getBoolean(handle);
            result = (hide == null || hide.booleanValue() == true);
        }

        return result;
    }

    public View customTabContent(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.tab_content, container, false);
        return applyCustomTabContent(view);
    }

    public View applyCustomTabContent(final View view) {
        // Expects the view to contain a child with android.R.id.tabs, whose background is set to
        // the darkest shade.
        View tabs = view.findViewById(android.R.id.tabs);
        tabs.setBackgroundColor(backgroundDarkColor());

        return view;
    }

    public View customTabView(LayoutInflater inflater, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);

        return view;
    }

    private int brightnessAdjust(final int color, final float brightness) {
        float[] hsv = new float[3];

        Color.colorToHSV(color, hsv);
        hsv[2] *= brightness;

        return Color.HSVToColor(hsv);
    }
}
