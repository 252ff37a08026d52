/*
 * Loads every podcast object, newest created_at first, each time the fragment starts, and lists
 * them; a row click opens the chosen episode through PodcastsListActivity. The query callback
 * stores the result in episodeObjectList and posts MSG_UPDATE_PODCAST_ITEMS. The handler hides the
 * progress bar and sets a fresh PodcastsListAdapter on listView, so onCreateView must have run
 * first.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.PodcastsListActivity;
import com.syrirel.vsa.android.adapter.PodcastsListAdapter;

import java.util.List;

public class PodcastsListFragment extends Fragment {
	
	/**
	 * Message code that only this fragment's handler checks.
	 */
	private static final int MSG_UPDATE_PODCAST_ITEMS = 2;
	/**
	 * Replaced by each onStart query result and read by both the handler and the row click
	 * listener.
	 */
	private List<AnodeObject> episodeObjectList;
	
	private PodcastsListActivity context;
	private ProgressBar progressBar = null;
	private ListView listView;
	
	protected Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PODCAST_ITEMS:
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				
				// Async load completed
				// Start UI
				try {
					PodcastsListAdapter podcastListAdapter = new PodcastsListAdapter(context, episodeObjectList, new View.OnClickListener() {

						@Override public void onClick(View v) {
							PodcastsListAdapter.ViewHolder holder = (PodcastsListAdapter.ViewHolder) v.getTag();
							// Reads the field at click time, so the position is resolved against
							// the list stored by the most recent onStart query.
							AnodeObject episode = episodeObjectList.get(holder.position);

							context.showEpisodeDetail(episode);
						}
					});
					// Each reload sets a new adapter instead of updating the old one.
					listView.setAdapter(podcastListAdapter);
					podcastListAdapter.notifyDataSetChanged();
				} catch (Throwable exception) {
					// Failures are only logged; the progress bar has already been hidden by then.
					Log.e("PodcastsListFragment", "PodcastsListFragment.handler.handleMessage()", exception);
				}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = (PodcastsListActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.large_list, container, false);

		listView = (ListView) root.findViewById(R.id.large_list_view);
		progressBar = (ProgressBar) root.findViewById(R.id.large_list_progress_bar);
		
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// load the episodes in the background
		AnodeQuery query = new AnodeQuery("podcast");
		query.setOrderBy("created_at");
		// Descending by created_at, so position 0 is the newest episode.
		query.setOrderDirection(AnodeQuery.OrderDirection.DECENDING);
		query.findAllObjects(new ObjectsResultCallback() {
			
			@Override
			public void done(List<AnodeObject> objects) {
				// Stored before posting so that the handler reads this result.
				episodeObjectList = objects;
				Message message = Message.obtain();
				message.what = MSG_UPDATE_PODCAST_ITEMS;
				handler.sendMessage(message);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setLogo(R.drawable.ic_playbook_header);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
}
