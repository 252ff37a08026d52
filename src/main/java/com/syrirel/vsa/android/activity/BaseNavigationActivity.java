package com.syrirel.vsa.android.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.app.NavUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeUser;
import com.syrirel.vsa.android.CatalogNavigationDelegate;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.adapter.NavigationDrawerListAdapter;
import com.syrirel.vsa.android.model.ContactNavigationItem;
import com.syrirel.vsa.android.model.NavigationItem;
import com.syrirel.vsa.android.util.AppVariantManager;
import com.syrirel.vsa.android.util.MustacheRenderer;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNavigationActivity extends BaseActivity implements CatalogNavigationDelegate {

    /**
     * These values are positions in the nav_drawer_items array. They travel between screens under
     * NAVIGATION_DRAWER_ITEM_ACTIVE and are read back as indexes into navMenuTitles in
     * setNavigationDrawerActiveItem. Keep them in the same order as that array.
     */
    public static final int NAVIGATION_DRAWER_ITEM_PRODUCTS = 0;
    public static final int NAVIGATION_DRAWER_ITEM_WHATS_NEW = 1;
    public static final int NAVIGATION_DRAWER_ITEM_PROMOTIONS = 2;
    public static final int NAVIGATION_DRAWER_ITEM_SALES_OPPORTUNITIES = 3;
    public static final int NAVIGATION_DRAWER_ITEM_REP_ACTIVITIES = 4;
    public static final int NAVIGATION_DRAWER_ITEM_RESOURCE_LOCATOR = 5;
    public static final int NAVIGATION_DRAWER_ITEM_AUDIT = 6;
    public static final int NAVIGATION_DRAWER_ITEM_TOP_VIDEOS = 7;
    public static final int NAVIGATION_DRAWER_ITEM_PODCASTS = 8;
    public static final int NAVIGATION_DRAWER_ITEM_TRAINING_RESOURCES = 9;
    public static final int NAVIGATION_DRAWER_ITEM_USER_PROFILE = 10;
    public static final int NAVIGATION_DRAWER_ITEM_SETTINGS = 11;
    public static final int NAVIGATION_DRAWER_NUM_ITEMS = 11;

    /**
     * This key is used both in launch intent extras and in saved instance state. onCreate reads it
     * from either place.
     */
    static final String NAVIGATION_DRAWER_ITEM_ACTIVE = "navigationDrawerItemActive";

    protected TypedArray navMenuIcons;
    protected TypedArray navMenuActiveIcons;
    protected String[] navMenuTitles;
    protected DrawerLayout drawerLayout;
    protected ListView drawerList;
    protected ActionBarDrawerToggle drawerToggle;
    protected NavigationDrawerListAdapter adapter;
    protected int activeNavigationItem;
    protected ArrayList<NavigationItem> navDrawerItems;
    protected CharSequence prevTitle;
    protected CharSequence drawerTitle;

    protected FrameLayout contentFrame;

    protected BroadcastReceiver logoutBroadcastReceiver;

    private PDFView pdfView;
    /**
     * This flag mirrors whether pdfView is visible. Every path that shows or hides the PDF view
     * also updates it, and the next menu tap reads it to decide between loading and hiding.
     */
    private boolean isCatalogOpen = false;

    /**
     * The click listener for clicking the email or call buttons in the branch
     * contact info view
     */
    View.OnClickListener contactBranchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped button's tag must hold a ContactNavigationItem.ContactMethod, or this
            // cast throws. Anything other than EMAIL is treated as a phone call.
            boolean isContactMethodEmail = ((ContactNavigationItem.ContactMethod) v.getTag() == ContactNavigationItem.ContactMethod.EMAIL);
            AnodeUser currentUser = AnodeUser.getCurrentUser();
            String branchName = currentUser.getString("branch_name");
            String email = currentUser.getString("branch_email_address");
            String phone = currentUser.getString("branch_phone_number");

            // A null or empty branch name falls back to a generic label, so the dialog title still
            // reads "Email Branch?" or "Call Branch?".
            if ((branchName == null) || branchName.isEmpty()) {
                branchName = "Branch";
            }

            if (isContactMethodEmail) {
                // A missing email does not open a mail app. The user is told to add it and is
                // offered a shortcut to the profile.
                if ((email != null) && !email.isEmpty()) {
                    emailContact("Email " + branchName + "?", email);
                } else {
                    addMissingContact("Missing Branch Email", "To send an email, enter the Branch Email address in your Profile.");
                }

            } else {
                // A missing phone number is handled the same way as a missing email.
                if ((phone != null) && !phone.isEmpty()) {
                    callContact("Call " + branchName + "?", phone);
                } else {
                    addMissingContact("Missing Branch Phone", "To call, enter the Branch Phone number in your Profile.");
                }
            }
        }
    };

    /**
     * The click listener for clicking the email or call buttons in the inside sales contact info view
     */
    View.OnClickListener contactInsideSalesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContactNavigationItem.ContactMethod method = (ContactNavigationItem.ContactMethod) v.getTag();
            // The key names the user property holding the contact record. contactSales requires it
            // to resolve to a JSONObject.
            contactSales("inside_sales_contact", method);
        }
    };

    /**
     * The click listener for clicking the email or call buttons in the sales
     * contact info view
     */
    View.OnClickListener contactFlukeSalesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContactNavigationItem.ContactMethod method = (ContactNavigationItem.ContactMethod) v.getTag();
            contactSales("sales_contact", method);
        }
    };

    /**
     * The click listener for clicking the email or call buttons in the support
     * contact info view
     */
    View.OnClickListener contactSupportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isContactMethodEmail = ((ContactNavigationItem.ContactMethod) v.getTag() == ContactNavigationItem.ContactMethod.EMAIL);
            if (isContactMethodEmail) {
                // Support contact details are fixed here rather than read from the user record.
                emailContact("Email Acme Support?", "support@acme.example");

            } else {
                callContact("Call Acme Support?", "555-0100");
            }
        }
    };

    /*
     * (non-Javadoc)
     *
     * @see com.syrirel.vsa.android.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the layout
        initLayout();

        // Fetch and set the active item
        activeNavigationItem = NAVIGATION_DRAWER_ITEM_PRODUCTS;
        // Saved state takes priority over the launch intent. Bundle.getInt returns 0 when the key
        // is absent, so a missing value selects NAVIGATION_DRAWER_ITEM_PRODUCTS. Only an explicit
        // -1 keeps the default.
        if (savedInstanceState != null) {
            int item = savedInstanceState.getInt(NAVIGATION_DRAWER_ITEM_ACTIVE);
            if (item != -1) {
                activeNavigationItem = item;
            }
        } else {
            // getExtras returns null when the intent carries no extras, so this check is required
            // before reading the item.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                int item = extras.getInt(NAVIGATION_DRAWER_ITEM_ACTIVE);
                if (item != -1) {
                    activeNavigationItem = item;
                }
            }
        }

        // Create a broadcast receiver to receive the logout message.
        // When this is received, we close this activity
        IntentFilter intentFilter = new IntentFilter();
        // The logout method broadcasts this same action string. The two must stay identical.
        intentFilter.addAction("com.syrirel.vsa.android.ACTION_LOGOUT");
        logoutBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                // Each drawer screen closes itself on logout, so none remain behind the main
                // screen.
                finish();
            }
        };

        // The receiver is registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutBroadcastReceiver, intentFilter);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syrirel.vsa.android.activity.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Set the navigation item
        setNavigationDrawerActiveItem(activeNavigationItem);
    }

    /*
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregister the logout receiver; a stopped screen behind another one still closes on
        // logout
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutBroadcastReceiver);
    }

    /**
     * Returns resources resolved for desiredLocale without changing the locale used by the
     * activity itself.
     */
    Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        // The configuration is copied so that setLocale only affects the new context. The
        // configuration behind this activity's resources stays as it is.
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * The base initializations and customizations of the layout.
     */
    protected void initLayout() {
        // Set the window layout
        setContentView(R.layout.navigation_drawer_content);

        // Show the activity title
        prevTitle = getTitle();
        // drawerTitle is shown while the drawer is open. prevTitle holds the screen title to
        // restore when it closes.
        drawerTitle = getResources().getString(R.string.app_name);

        contentFrame = (FrameLayout) findViewById(R.id.content_frame);

        // Get the drawer layout
        drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);

        // Get the drawer view
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // Get the PDF view (for the Catalog)
        pdfView = (PDFView) findViewById(R.id.pdfView);

        // This is the same nav_drawer_items array resolved for English, index-aligned with
        // navMenuTitles. It must have at least as many entries as navMenuTitles, or the loop below
        // goes out of bounds.
        String[] test = getLocalizedResources(this, new Locale("en")).getStringArray(R.array.nav_drawer_items);

        // Load the drawer menu titles and icons from file
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        // The icon arrays are read by the same index as the titles. getResourceId returns -1 for a
        // missing entry.
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        navMenuActiveIcons = getResources().obtainTypedArray(R.array.nav_drawer_active_icons);

        // Set the background colors
        contentFrame.setBackgroundColor(AppVariantManager.getInstance().backgroundColor());
        drawerList.setBackgroundColor(AppVariantManager.getInstance().backgroundDarkColor());

        // Create the collection of navigation items
        ArrayList<NavigationItem> tempDrawerItems = new ArrayList<NavigationItem>();
        navDrawerItems = new ArrayList<NavigationItem>();
        // Each item gets the localized title, the English title, and its normal and active icons.
        for (int i = 0; i < navMenuTitles.length; i++) {
            tempDrawerItems.add(new NavigationItem(navMenuTitles[i], test[i], navMenuIcons.getResourceId(i, -1), navMenuActiveIcons.getResourceId(i, -1)));
        }

        // The contact entries are always added after the regular items, so they appear last if
        // they pass the filter. Their titles are the handles the variant filter knows.
        tempDrawerItems.add(new ContactNavigationItem(getResources().getString(R.string.nav_drawer_contact_title_branch),
                ContactNavigationItem.ContactType.BRANCH, contactBranchListener));
        tempDrawerItems.add(new ContactNavigationItem(getResources().getString(R.string.nav_drawer_contact_title_inside_sales),
                ContactNavigationItem.ContactType.INSIDE_SALES, contactInsideSalesListener));
        tempDrawerItems.add(new ContactNavigationItem(getResources().getString(R.string.nav_drawer_contact_title_support),
                ContactNavigationItem.ContactType.SUPPORT, contactSupportListener));

        // Create the collection of navigation items
        for (NavigationItem item : tempDrawerItems) {
            // Filtering uses the item's title, and only items allowed for the current app variant
            // are shown. Positions in the drawer list are positions in navDrawerItems, after
            // filtering.
            if (AppVariantManager.getInstance().canViewMenuItem(item.getTitle())) {
                navDrawerItems.add(item);
            }
        }

        // Recycle the typed array
        navMenuIcons.recycle();
        navMenuActiveIcons.recycle();

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Handle the navigation item click
                startNavigationDrawerActivity(position);
            }
        });

        // Create a custom adapter for the list view
        adapter = new NavigationDrawerListAdapter(getApplicationContext(), navDrawerItems);
        // The adapter holds navDrawerItems, which is the same list startNavigationDrawerActivity
        // indexes by click position.
        drawerList.setAdapter(adapter);

        // Enable the up (back) button
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Set the ActionBarDrawerToggle
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_nav, R.string.app_name, R.string.app_name) {
            /*
             * (non-Javadoc)
             * @see androidx.legacy.app.ActionBarDrawerToggle#onDrawerClosed(android.view.View)
             */
            public void onDrawerClosed(View view) {
                // Set the title on the action when drawer exits
                getActionBar().setTitle(prevTitle);

                // Calling onPrepareOptionsMenu() to show action bar icons
                invalidateOptionsMenu();
            }

            /*
             * (non-Javadoc)
             * @see androidx.legacy.app.ActionBarDrawerToggle#onDrawerOpened(android.view.View)
             */
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer is tracked as an analytics event each time.
                trackEvent("Open Menu");

                // Set the title on the action when drawer open
                prevTitle = getActionBar().getTitle();
                getActionBar().setTitle(drawerTitle);

                // Calling onPrepareOptionsMenu() to hide action bar icons
                invalidateOptionsMenu();
            }
        };

        // Set a custom action bar background
        getActionBar().setBackgroundDrawable(new ColorDrawable(AppVariantManager.getInstance().backgroundDarkColor()));

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Load the settings menu
        getMenuInflater().inflate(R.menu.navigation_drawer, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.catalog_item:
                if (!isCatalogOpen) {
                    // The PDF is loaded from assets each time the catalog is opened, not once.
                    pdfView.fromAsset("catalog.pdf").load();
                    pdfView.setVisibility(View.VISIBLE);
                } else {
                    pdfView.setVisibility(View.GONE);
                }
                // The flag flips after either branch, so repeated taps alternate between showing
                // and hiding.
                isCatalogOpen = !isCatalogOpen;
                return true;
            case android.R.id.home:
                // When the action bar home is clicked
                if (drawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
                // If catalog is open, close it
                if (isCatalogOpen) {
                    // This looks up the same view held in the pdfView field.
                    PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
                    pdfView.setVisibility(View.GONE);
                    isCatalogOpen = false;
                }
                // The catalog is hidden before leaving, so its visibility never outlasts an up
                // navigation.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        // Handle other action bar item clicks here
        return super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // No menu items are changed here. invalidateOptionsMenu from the drawer callbacks only
        // re-runs this.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Change the view when a navigation item is selected.
     */
    protected void setNavigationDrawerActiveItem(int position) {
        // The position indexes navMenuTitles, the unfiltered array. It must be within its length
        // or setTitle throws. The checked row is the one showing that item, if any.
        drawerList.setItemChecked(navigationDrawerRow(position), true);
        drawerList.setSelection(navigationDrawerRow(position));
        // This goes through the overridden setTitle, which also sets prevTitle.
        setTitle(navMenuTitles[position]);
        // Selecting an item also closes the drawer, so restoring state never leaves it open.
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * The drawer row showing the nav_drawer_items entry at index, or -1 when the variant hides it.
     * Rows are positions in the filtered navDrawerItems, so they differ from indexes once an item
     * is hidden.
     */
    protected int navigationDrawerRow(int index) {
        for (int row = 0; row < navDrawerItems.size(); row++) {
            if (navMenuTitles[index].equals(navDrawerItems.get(row).getTitle())) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Start the activity for the selected navigation item from the menu
     */
    protected void startNavigationDrawerActivity(int position) {
        // We use the item handle to identify which activity to switch to. This means that if the handle
        // string does not match the specified string (case sensitive), the compare will fail
        // and we won't switch to an activity.
        int positionToTest = navigationDrawerRow(activeNavigationItem);
        // Tapping the item for the current screen starts nothing. It only hides the catalog and
        // closes the drawer.
        if (position != positionToTest) {
            // Handles are compared against English strings. Several differ from the analytics
            // names, for example "Media" opens top videos and "Register Opportunity" opens the
            // deal-registration page.
            switch (navDrawerItems.get(position).getHandle()) {
                case "Products":
                    startCatalogListActivity();
                    break;

                case "What's New":
                    startNewsListActivity();
                    break;

                case "Promotions":
                    startPromotionListActivity();
                    break;

                case "Register Opportunity":
                    startSalesOpportunitiesActivity();
                    break;

                case "Rep Activities":
                    startRepActiviesActivity();
                    break;

                case "Resource Locator":
                    startResourceTrackerActivity();
                    break;

                case "Audit":
                    startAuditActivity();
                    break;

                case "Media":
                    startTopVideosActivity();
                    break;

                case "Training Resources":
                    startTrainingResourcesActivity();
                    break;

                case "Podcasts":
                    startPodcastsListActivity();
                    break;

                case "Profile":
                    startUserProfileActivity();
                    break;

                case "Offline Settings":
                    startSettingsActivity();
                    break;

                case "Support":
                    // The support item opens a web page outside the app. This activity is not
                    // finished here.
                    Intent intentContactSupport = new Intent(Intent.ACTION_VIEW);
                    intentContactSupport.setData(Uri.parse("http://www.acme.example/contacts"));
                    startActivity(intentContactSupport);
                    break;

                default:
                    break;
            }
        }
        // The catalog is hidden on every drawer tap, including taps on the current item and on
        // handles that match no case.
        if (isCatalogOpen) {
            pdfView.setVisibility(View.GONE);
            isCatalogOpen = false;
        }
        // We always close the drawer here so that we don't need to close it from each of the
        // activity start methods.
        drawerLayout.closeDrawer(drawerList);
    }

    /*
     * @see android.app.Activity#setTitle(java.lang.CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        // super is not called. The title is kept in prevTitle and the action bar only, so
        // onDrawerClosed restores whatever was set last.
        prevTitle = title;
        getActionBar().setTitle(prevTitle);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPostCreate(android.os.Bundle)
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState must run after super.onPostCreate so the indicator reflects the restored
        // drawer state.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /*
     * @see
     * android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle needs the new configuration to update its indicator.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save the active item
        outState.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, activeNavigationItem);
        super.onSaveInstanceState(outState);
    }

    /**
     * Start CatalogList activity
     */
    public void startCatalogListActivity() {
        // Set property for analytics
        trackEvent("Products");

        // Each drawer screen launches the next with its own item index and then finishes. Only one
        // drawer screen sits on the back stack at a time.
        Intent intent = new Intent(this, CatalogListActivity.class);
        Bundle bundle = new Bundle();
        // The new screen reads this value in onCreate to highlight Products.
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_PRODUCTS);
        intent.putExtras(bundle);

        // Make the transition immediate
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // Close the current activity
        finish();
    }

    /**
     * Start NewsList activity
     */
    public void startNewsListActivity() {
        // Set property for analytics
        trackEvent("What's New");

        Intent intent = new Intent(this, NewsListActivity.class);
        Bundle bundle = new Bundle();
        // This highlights What's New in the next screen.
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_WHATS_NEW);
        intent.putExtras(bundle);

        // Make the transition immediate
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // Close the current activity
        finish();
    }

    /**
     * Start PromotionList activity
     */
    public void startPromotionListActivity() {
        // Set property for analytics
        trackEvent("Promotions");

        Intent intent = new Intent(this, PromotionListActivity.class);
        Bundle bundle = new Bundle();
        // This highlights Promotions in the next screen.
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_PROMOTIONS);
        intent.putExtras(bundle);

        // Make the transition immediate
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // Close the current activity
        finish();
    }

    /**
     * Start TrainingResources activity
     */
    public void startTrainingResourcesActivity() {
        // Set property for analytics
        trackEvent("Training Resources");

        Intent intent = new Intent(this, TrainingResourcesActivity.class);
        Bundle bundle = new Bundle();
        // This highlights Training Resources in the next screen.
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_TRAINING_RESOURCES);
        intent.putExtras(bundle);

        // Make the transition immediate
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // Close the current activity
        finish();
    }

    /**
     * Start Podcasts activity
     */
    public void startPodcastsListActivity() {
        // Set property for analytics
        trackEvent("Podcasts");

        Intent intent = new Intent(this, PodcastsListActivity.class);
        Bundle bundle = new Bundle();
        // This highlights Podcasts in the next screen.
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_PODCASTS);
        intent.putExtras(bundle);

        // Make the transition immediate
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // Close the current activity
        finish();
    }

    /**
     * Start SalesOpportunities activity
     */
    public void startSalesOpportunitiesActivity() {
        // Set property for analytics
        trackEvent("Opportunities");

        // This opens an external page with ACTION_VIEW. No drawer index is passed, because no
        // screen of this app receives it.
        Intent intentOa = new Intent(Intent.ACTION_VIEW);
        intentOa.setData(Uri.parse("https://partners.acme.example/deal-registration"));
        startActivity(intentOa);

        // The current screen closes even though the user leaves the app for the browser.
        finish();
    }

    /**
     * Start RepActivities activity
     */
    public void startRepActiviesActivity() {
        // Set property for analytics
        trackEvent("RepActivities");

        // Like opportunities, this opens an external form and finishes the current screen.
        Intent intentOa = new Intent(Intent.ACTION_VIEW);
        intentOa.setData(Uri.parse("https://survey.acme.example/jfe/form/SV_placeholder"));
        startActivity(intentOa);

        finish();
    }

    /**
     * Start ResourceTracker activity
     */
    public void startResourceTrackerActivity() {
        // Set property for analytics
        trackEvent("Resource Locator");

        Intent intent = new Intent(this, ResourceTrackerActivity.class);
        Bundle bundle = new Bundle();
        // This highlights Resource Locator in the next screen.
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_RESOURCE_LOCATOR);
        intent.putExtras(bundle);

        // Make the transition immediate
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // Close the current activity
        finish();
    }

    /**
     * Start Audit activity
     */
    public void startAuditActivity() {
        // Set property for analytics
        trackEvent("Audit");

        Intent intent = new Intent(this, AuditActivity.class);
        Bundle bundle = new Bundle();
        // This highlights Audit in the next screen.
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_AUDIT);
        intent.putExtras(bundle);

        // Make the transition immediate
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // Close the current activity
        finish();
    }

    /**
     * Start TopVideos activity
     */
    public void startTopVideosActivity() {
        // Set property for analytics
        trackEvent("Top Videos");

        Intent intent = new Intent(this, TopVideosActivity.class);
        Bundle bundle = new Bundle();
        // This highlights Top Videos in the next screen.
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_TOP_VIDEOS);
        intent.putExtras(bundle);

        // Make the transition immediate
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // Close the current activity
        finish();
    }

    /**
     * Start UserProfile activity
     */
    public void startUserProfileActivity() {
        // Set property for analytics
        trackEvent("User Profile");

        Intent intent = new Intent(this, UserProfileActivity.class);
        Bundle bundle = new Bundle();
        // This highlights User Profile in the next screen.
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_USER_PROFILE);
        intent.putExtras(bundle);

        // Make the transition immediate
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // Close the current activity
        finish();
    }

    /**
     * Start Settings activity
     */
    public void startSettingsActivity() {
        // Set property for analytics
        trackEvent("Settings");

        Intent intent = new Intent(this, SettingsActivity.class);
        Bundle bundle = new Bundle();
        // This highlights Settings in the next screen.
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_SETTINGS);
        intent.putExtras(bundle);

        // Make the transition immediate
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // Close the current activity
        finish();
    }

    /**
     * Logout from the app.
     */
    public void logout() {
        // Track logout for analytics
        trackEvent("Logout");

        // The event is tracked before the session and the analytics identity are cleared.
        AnodeUser.logout();

        // Reset mixpanel
        resetMixpanelApi();

        // Use broadcast to inform all activities to shutdown
        Intent intent = new Intent();
        // This action matches the filter registered in onCreate, through the same local manager.
        intent.setAction("com.syrirel.vsa.android.ACTION_LOGOUT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Invoke the MainActivity after the logout
        startMainActivity();
        // The main screen is started before this activity finishes.
        finish();
    }

    public void startProductDetailActivity(AnodeObject product) {
        // Unlike the drawer screens, this screen stays open, so back returns to it.
        trackEvent("View Product");

        Intent intent = new Intent(this, ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_PRODUCTS);
        // The product travels in the extras. AnodeObject must be Serializable for putSerializable
        // to accept it.
        bundle.putSerializable("product", product);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    public void startDocumentViewerActivity(AnodeObject document, String documentContext) {
        try {
            JSONObject properties = new JSONObject();
            // JSONObject.put with a null value removes the key, so an unnamed document is tracked
            // without a "document" property.
            properties.put("document", document.getString("name"));
            properties.put("documentContext", documentContext);
            trackEvent("View Document", properties);
        } catch (JSONException e) {
            // A tracking failure is only printed, and the viewer still opens.
            e.printStackTrace();
        }

        Intent intent = new Intent(this, DocumentViewerActivity.class);
        intent.putExtra("document", document);
        // The context extra is omitted entirely when null.
        if (documentContext != null) {
            intent.putExtra("document_context", documentContext);
        }
        // This is put as an int extra so the receiving onCreate can read it with getInt.
        intent.putExtra(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_PRODUCTS);

        startActivity(intent);
    }

    public void emailDocument(AnodeObject document) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("document", document.getString("name"));
            trackEvent("Email Document", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Emailing a document goes through the follow-ups screen with a dedicated action, not
        // straight to a mail app.
        Intent intent = new Intent(this, FollowUpsActivity.class);
        intent.setAction("com.syrirel.vsa.android.intent.action.EMAIL_DOCUMENT");
        intent.putExtra("com.syrirel.vsa.android.EMAIL_DOCUMENT", document);
        startActivity(intent);
    }

    public void emailNewsItem(AnodeObject news) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("article", news.getString("name"));
            trackEvent("Email Article", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Build the email message string
        HashMap<String, Object> rootData = new HashMap<String, Object>();

        // The description may be null. It is passed to the template as is.
        String text = news.getString("description");
        rootData.put("description", text);

        // Document links come first, then product links. Each map holds only the name and url keys
        // that are non-null.
        List<HashMap<String, String>> stuff = new ArrayList<HashMap<String, String>>();
        for (AnodeObject link : news.getList("documents")) {
            HashMap<String, String> data = new HashMap<String, String>();
            if (link.getString("name") != null) {
                data.put("name", link.getString("name"));
            }
            if (link.getString("url") != null) {
                data.put("url", link.getString("url"));
            }
            stuff.add(data);
        }
        for (AnodeObject link : news.getList("products")) {
            HashMap<String, String> data = new HashMap<String, String>();
            if (link.getString("name") != null) {
                data.put("name", link.getString("name"));
            }
            if (link.getString("url") != null) {
                data.put("url", link.getString("url"));
            }
            stuff.add(data);
        }
        rootData.put("links", stuff);

        StringBuilder templateBuilder = new StringBuilder();
        // The template is rebuilt line by line with '\n' after each line, so line endings
        // become '\n' and a trailing newline is always added.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("template/news.mustache")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                templateBuilder.append(line).append('\n');
            }
        } catch (IOException e) {
            // On a read failure, whatever was read so far (possibly nothing) is still rendered and
            // sent.
            e.printStackTrace();
        }
        MustacheRenderer renderer = new MustacheRenderer();
        String template = templateBuilder.toString();
        String emailHtml = renderer.renderTemplate(template, rootData);

        // Start the message activity
        Intent intent = new Intent(this, MessageActivity.class);
        intent.setAction("com.syrirel.vsa.android.intent.action.SEND_MESSAGE");
        // The rendered HTML is passed as the message text.
        intent.putExtra(Intent.EXTRA_TEXT, emailHtml);
        startActivity(intent);
    }

    public void startFollowUpsActivity(AnodeObject document, String documentContext) {
        trackEvent("Follow-ups");

        Intent intent = new Intent(this, FollowUpsActivity.class);
        intent.setAction("com.syrirel.vsa.android.intent.action.ADD_TO_FOLLOW_UP");
        intent.putExtra("com.syrirel.vsa.android.ADD_DOCUMENT", document);
        // documentContext may be null here, unlike the viewer, where a null context is left out.
        intent.putExtra("com.syrirel.vsa.android.ADD_DOCUMENT_CONTEXT", documentContext);
        intent.putExtra(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_PRODUCTS);
        startActivity(intent);
    }

    public void startProductCategoryListActivity(AnodeObject category) {
        trackEvent("Products");

        Intent intent = new Intent(this, ProductCategoryListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(NAVIGATION_DRAWER_ITEM_ACTIVE, NAVIGATION_DRAWER_ITEM_PRODUCTS);
        // The category is passed alongside the Products highlight, so the list stays under
        // Products in the drawer.
        bundle.putSerializable("category", category);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Start the phone call or email action for one of the user's sales contacts.
     *
     * @param contact the user property holding the sales contact info
     * @param method  the contact method
     */
    protected void contactSales(String contact, ContactNavigationItem.ContactMethod method) {
        // Get name, email, and phone from the sales contact info
        JSONObject flukeSales = (JSONObject) AnodeUser.getCurrentUser().getObject(contact);

        // optString returns "" for missing fields. A record with no names yields " " as the name,
        // and missing email or phone gives an empty target in the dialog.
        String name = flukeSales.optString("rep_first_name") + " " + flukeSales.optString("rep_last_name");
        String email = flukeSales.optString("rep_email_address");
        String phone = flukeSales.optString("rep_phone_number");

        // Any method other than EMAIL places a call.
        boolean isContactMethodEmail = method == ContactNavigationItem.ContactMethod.EMAIL;
        if (isContactMethodEmail) {
            emailContact("Email " + name + "?", email);
        } else {
            callContact("Call " + name + "?", phone);
        }
    }

    /**
     * Make a call to the specified contact number.  Display an alert providing
     * an option to cancel the call.
     *
     * @param title       The title to display in the alert dialog
     * @param phoneNumber The phone number to dial if user selects ok
     */
    protected void callContact(String title, final String phoneNumber) {
        // Alert for the user to cancel if necessary
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseNavigationActivity.this);

        // Fill in the alert dialog
        builder.setTitle(title);
        // The number is shown so the user can check it before dialing.
        builder.setMessage(phoneNumber);
        builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL dials directly without the dialer's confirmation and needs the
                // CALL_PHONE permission. This dialog is the only confirmation.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                BaseNavigationActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.show();
    }

    /**
     * Send an email to address using the selected email app.
     *
     * @param title        The title to display in the alert dialog
     * @param emailAddress The email address to send mail to if the user selects ok
     */
    protected void emailContact(String title, final String emailAddress) {
        // Alert for the user to cancel if necessary
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseNavigationActivity.this);

        // Fill in the alert dialog
        builder.setTitle(title);
        builder.setMessage(emailAddress);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                        /*
                         * If the user wants to email then pass along the address
						 * to any mail apps installed
						 */
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Only the recipient is filled in. Subject and body are left to the mail app.
                intent.setType("text/html");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
                BaseNavigationActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.show();
    }

    /**
     * Display an alert that the specified contact to call or email is missing.
     *
     * @param title   The title to display in the alert dialog
     * @param message The message to display explaining the problem
     */
    protected void addMissingContact(String title, String message) {
        // Alert for the user to cancel if necessary
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseNavigationActivity.this);

        // Fill in the alert dialog
        builder.setTitle(title);
        builder.setMessage(message);
        // The positive button goes to profile editing rather than retrying the contact.
        builder.setPositiveButton(R.string.editProfile, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The profile's row is looked up, since a hidden item shifts the rows. Nothing
                // starts if it is the active item or the variant hides it.
                int row = navigationDrawerRow(NAVIGATION_DRAWER_ITEM_USER_PROFILE);
                if (row != -1) {
                    BaseNavigationActivity.this.startNavigationDrawerActivity(row);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.show();
    }
}
