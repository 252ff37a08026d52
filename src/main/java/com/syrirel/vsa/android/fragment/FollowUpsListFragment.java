/*
 * Lists follow_up records, most recently updated first, and reloads them on every resume. The
 * query callback refills followUpsList and posts a message to handler, which rebuilds the adapter,
 * picks the row layout from addingDocument and shows or hides an empty-list header. Tapping a row
 * passes that follow-up to FollowUpsActivity.showEditFollowUp, and the add menu item opens a new
 * one. setAddingDocument only affects rows built after it is called.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.FollowUpsActivity;
import com.syrirel.vsa.android.adapter.FollowUpsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FollowUpsListFragment extends Fragment {

	private FollowUpsActivity context;
	private static final int MSG_UPDATE_FOLLOW_UPS = 1;
	private ProgressBar progressBar = null;
	private ListView listView;
	/**
	 * Shared by the query callback and the handler; cleared and refilled on each load, so the
	 * adapter always sees the latest complete result.
	 */
	private List<AnodeObject> followUpsList = new ArrayList<AnodeObject>();
	private boolean addingDocument = false;
	private View noFollowUpsMessageLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (FollowUpsActivity) getActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.follow_ups_list, menu);
		context.setTitle(R.string.sales_follow_ups);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.large_list, container, false);
		setHasOptionsMenu(true);

		progressBar = (ProgressBar) rootView.findViewById(R.id.large_list_progress_bar);
		listView = (ListView) rootView.findViewById(R.id.large_list_view);
		// Inflated once per view creation and kept, so the same instance can later be found and
		// removed from the list.
		noFollowUpsMessageLayout = View.inflate(context, R.layout.no_follow_ups_message, null);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new query runs on each resume, so changes made on the edit screen show up when the
		// user comes back.
		final AnodeQuery query = new AnodeQuery("follow_up");		
		query.setOrderBy("updated_at");
		query.setOrderDirection(AnodeQuery.OrderDirection.DECENDING);

		query.findAllObjects(new ObjectsResultCallback() {
			@Override
			public void done(List<AnodeObject> results) {
				followUpsList.clear();
				followUpsList.addAll(results);

				// The list is not touched here; the message hands the update to handler.
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_FOLLOW_UPS;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, so
	 * handleMessage runs there rather than inside the query callback.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MSG_UPDATE_FOLLOW_UPS) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}

				FollowUpsListAdapter adapter = new FollowUpsListAdapter(context, followUpsList, new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						FollowUpsListAdapter.ViewHolder holder = (FollowUpsListAdapter.ViewHolder)v.getTag();
						// The row's tag holds the ViewHolder, whose position is used to look up
						// the follow-up that was tapped.
						AnodeObject followUp = followUpsList.get(holder.position);
						context.showEditFollowUp(followUp);
					}
				}); 
				
				// The layout is chosen each time the adapter is rebuilt, so a changed
				// addingDocument flag takes effect on the next load.
				if (isAddingDocument()) {
					adapter.listItemLayoutResourceId = R.layout.follow_up_list_item_add_document;
				} else {
					adapter.listItemLayoutResourceId = R.layout.follow_up_list_item;
				}
				
				// The "no follow-ups" header is shown only for an empty result, and added only once
				// across resumes. removeHeaderView returns false when the header is not attached.
				// The header is changed before setAdapter because older ListView versions accept
				// headers only before an adapter is set.
				if (followUpsList.size() > 0) {
					listView.removeHeaderView(noFollowUpsMessageLayout);
				} else if (listView.getHeaderViewsCount() == 0) {
					listView.addHeaderView(noFollowUpsMessageLayout);
				}
				
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch(item.getItemId()) {
			case R.id.add_follow_up:
				context.showNewFollowUp();
				return true;
			default:
				return super.onOptionsItemSelected(item);		
		}
	}

	public boolean isAddingDocument() {
		return addingDocument;
	}

	public void setAddingDocument(boolean addingDocument) {
		this.addingDocument = addingDocument;
	}
}
