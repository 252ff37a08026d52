/*
 * Loads every document_categories object, ordered by name, each time the fragment starts, and
 * shows them in a list whose rows open the chosen entry. In onStart the query callback stores the
 * result in playbooksObjectList and posts MSG_UPDATE_PLAYBOOK_ITEMS. The handler then hides the
 * progress bar and sets a new PlaybooksListAdapter on listView, so onCreateView must have run
 * before the message arrives. Row clicks go to PlaybooksListActivity, the host activity cast in
 * onCreate.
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
import com.syrirel.vsa.android.activity.PlaybooksListActivity;
import com.syrirel.vsa.android.adapter.PlaybooksListAdapter;

import java.util.List;

public class PlaybooksListFragment extends Fragment {
	
	/**
	 * Message code that only this fragment's own handler checks.
	 */
	private static final int MSG_UPDATE_PLAYBOOK_ITEMS = 1;
	/**
	 * Replaced by the result of each onStart query; the handler reads it once the message arrives.
	 */
	private List<AnodeObject> playbooksObjectList;
	
	/**
	 * Host activity cast in onCreate; a host of any other type makes that cast throw.
	 */
	private PlaybooksListActivity context;
	private ProgressBar progressBar = null;
	private ListView listView;
	
	/**
	 * The query callback posts here, so the list work runs in handleMessage on the looper this
	 * handler was created with, not in the callback.
	 */
	protected Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PLAYBOOK_ITEMS:
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				
				// Async load completed
				// Start UI
				try {
					final List<AnodeObject> shownList = playbooksObjectList;
					PlaybooksListAdapter playbooksListAdapter = new PlaybooksListAdapter(context, shownList, new View.OnClickListener() {

						@Override public void onClick(View v) {
							PlaybooksListAdapter.ViewHolder holder = (PlaybooksListAdapter.ViewHolder) v.getTag();
							// holder.position indexes the list this adapter shows, not the field,
							// which every onStart reload replaces.
							AnodeObject playbook = shownList.get(holder.position);

							context.showPlaybookDetail(playbook);
						}
					});
					// Each message sets a brand-new adapter, so a reload replaces the whole list
					// rather than merging into it.
					listView.setAdapter(playbooksListAdapter);
					playbooksListAdapter.notifyDataSetChanged();
				} catch (Throwable exception) {
					// Any failure while building the adapter is only logged; the progress bar is
					// already hidden and the list keeps its previous adapter.
					Log.e("PlaybooksListFragment", "PlaybooksListFragment.handler.handleMessage()", exception);
				}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = (PlaybooksListActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.large_list, container, false);

		progressBar = (ProgressBar) root.findViewById(R.id.large_list_progress_bar);
		listView = (ListView) root.findViewById(R.id.large_list_view);
		
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// load the playbooks in the background
		AnodeQuery query = new AnodeQuery("document_categories");
		// Ordered by name, so list positions follow that order.
		query.setOrderBy("name");
		query.findAllObjects(new ObjectsResultCallback() {
			
			@Override
			public void done(List<AnodeObject> objects) {
				// Stored before posting, so the handler reads this result.
				playbooksObjectList = objects;
				Message message = Message.obtain();
				message.what = MSG_UPDATE_PLAYBOOK_ITEMS;
				handler.sendMessage(message);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		requireActivity().getActionBar().setLogo(R.drawable.ic_playbook_header);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
}
