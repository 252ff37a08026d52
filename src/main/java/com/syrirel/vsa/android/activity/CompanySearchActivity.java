package com.syrirel.vsa.android.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.SearchView;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.CompanySearchFragment;

/**
 * Modal company search. The caller may mark the current company with the Long extra
 * SELECTED_COMPANY_ID; the chosen company is returned as a Serializable extra under
 * SELECTED_COMPANY with RESULT_OK.
 */
public class CompanySearchActivity extends BaseModalActivity {
    public static final String SELECTED_COMPANY_ID = "selectedCompanyId";
    public static final String SELECTED_COMPANY = "selectedCompany";
    private CompanySearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragment = new CompanySearchFragment();
        if (getIntent().hasExtra(SELECTED_COMPANY_ID)) {
            fragment.selectedCompanyId = getIntent().getLongExtra(SELECTED_COMPANY_ID, 0);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A submitted query comes back to this singleTop activity as a search intent.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            fragment.startCompanySearch(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(R.string.company_search_activity_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The places search menu is a plain search field, so the company search shares it.
        getMenuInflater().inflate(R.menu.places_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.places_search).getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();

        return true;
    }

    public void returnSelectedCompanyResult(AnodeObject company) {
        Intent intent = new Intent();
        intent.putExtra(SELECTED_COMPANY, company);
        setResult(RESULT_OK, intent);
        finish();
    }
}
