package com.syrirel.vsa.android.activity;

import android.os.Bundle;
import android.view.Menu;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.NewsDetailFragment;
import com.syrirel.vsa.android.fragment.NewsListFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the news list and pushes article details over it. Back returns to the list.
 */
public class NewsListActivity extends BaseNavigationActivity {

    private NewsListFragment newsListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the fragment
        newsListFragment = new NewsListFragment();

        // Show the news list fragment
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, newsListFragment)
            .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Returning true keeps the menu built by the base class. This activity adds no items of
        // its own.
        return true;
    }

    public void showNewsDetail(AnodeObject newsArticle) {
        // Track event
        try {
            // A JSON failure while building the analytics parameters is only logged, so the detail
            // view still opens.
            JSONObject eventParams = new JSONObject();
            eventParams.put("article", newsArticle.getString("name"));
            trackEvent("View Article", eventParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Achieve a new instance of the news detail fragment
        NewsDetailFragment newsDetailFragment = NewsDetailFragment.newInstance(newsArticle);

        // Show the news detail fragment, keeping the news list fragment
        // in the back stack
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, newsDetailFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The text is stored under the "description" key before the base class opens the product
     * detail for it.
     */
    public void startProductDetailActivity(AnodeObject product, String description) {
        // Store the given text as the product description
        product.setObject("description", description);

        // Pass the product along to the base navigation activity
        super.startProductDetailActivity(product);
    }
}
