package com.syrirel.vsa.android.activity;

import android.os.Bundle;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.EpisodeFragment;
import com.syrirel.vsa.android.fragment.PodcastsListFragment;

/**
 * Lists podcast episodes, newest first, and pushes an episode's detail over the list.
 */
public class PodcastsListActivity extends BaseNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new PodcastsListFragment())
                .commit();
    }

    public void showEpisodeDetail(AnodeObject episode) {
        trackEvent("View Episode");

        // Back returns to the episode list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, EpisodeFragment.newInstance(episode))
                .addToBackStack(null)
                .commit();
    }
}
