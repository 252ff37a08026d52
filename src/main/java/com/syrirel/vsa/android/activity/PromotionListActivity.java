package com.syrirel.vsa.android.activity;

import android.os.Bundle;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.NewsDetailFragment;
import com.syrirel.vsa.android.fragment.PromotionListFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the customer and spiff promotions and pushes a promotion's detail over them. The detail
 * is the news detail, which carries the promotion's "View Promotion" button.
 */
public class PromotionListActivity extends BaseNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new PromotionListFragment())
                .commit();
    }

    public void showPromotionDetail(AnodeObject promotion) {
        try {
            JSONObject eventParams = new JSONObject();
            eventParams.put("promotion", promotion.getString("name"));
            trackEvent("View Promotion", eventParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Back returns to the promotion list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, NewsDetailFragment.newInstance(promotion))
                .addToBackStack(null)
                .commit();
    }
}
