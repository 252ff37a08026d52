/*
 * Modal place search. The fragment runs a search for each ACTION_SEARCH intent, whether it comes
 * with the launch or later through onNewIntent. The action bar search view is tied to this
 * activity's searchable configuration, so submitted queries come back as such intents. A chosen
 * place is returned to the caller as JSON text under SELECTED_PLACE.
 */
package com.syrirel.vsa.android.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.LocationSearchFragment;

import org.json.JSONObject;

public class LocationSearchActivity extends BaseModalActivity {
    public final static String SELECTED_PLACE = "com.syrirel.vsa.android.selectedPlace";
    private LocationSearchFragment fragment;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is created before handleIntent, so a search in the launching intent has a
        // fragment to run on.
        fragment = new LocationSearchFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            fragment.startPlacesSearch(query);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title reuses the company search screen's string resource.
        setTitle(R.string.company_search_activity_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.places_search, menu);

        // get the view from places_search.xml
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.places_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Searchable info for this activity's own component, so a submitted query returns here as
        // an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the search field expanded, and requestFocus puts the cursor in it when the menu is
        // built.
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();

        return true;
    }

    public void returnSelectedPlaceResult(JSONObject place) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        // The place is passed as JSON text, so the caller must parse the string back into an
        // object.
        bundle.putString(SELECTED_PLACE, place.toString());
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }
}
