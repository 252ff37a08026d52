/*
 * Puts a new top-videos fragment into the content frame when the activity is created; the activity
 * handles nothing else.
 */
package com.syrirel.vsa.android.activity;

import android.os.Bundle;

import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.fragment.TopVideosFragment;

public class TopVideosActivity extends BaseNavigationActivity {
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		TopVideosFragment topVideosFragment = new TopVideosFragment();
		getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, topVideosFragment ).commit();
	}
}
