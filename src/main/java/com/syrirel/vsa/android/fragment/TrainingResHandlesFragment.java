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
import com.syrirel.vsa.android.activity.TrainingResourcesActivity;
import com.syrirel.vsa.android.adapter.TrainingResListAdapter;

import java.util.List;

/**
 * Top level of the training resources: the handles returned by the "list_handles" query on
 * document_category. Tapping a handle opens the categories for that handle's name.
 */
public class TrainingResHandlesFragment extends Fragment {

	private static final int MSG_UPDATE_TRAINING_RESOURCE_ITEMS = 1;

	private TrainingResourcesActivity context;
	private ProgressBar progressBar = null;
	private ListView listView;
	/**
	 * Assigned by the query callback and read by the handler. Each start replaces it with a new
	 * result; each adapter's row click listener keeps the list that adapter shows.
	 */
	private List<AnodeObject> objectList;

	/*
	 * When the fragment is created, get a reference to the fragment context...
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = (TrainingResourcesActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.large_list, container, false);

		progressBar = (ProgressBar) view.findViewById(R.id.large_list_progress_bar);
		listView = (ListView) view.findViewById(R.id.large_list_view);

		return view;
	}

	/*
	 * When the fragment starts, start the task to get the list items.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// The query runs on every start, so returning to this fragment fetches the handles again.
		AnodeQuery anodeQuery = new AnodeQuery("document_category");
		anodeQuery.findObjects("list_handles", null, new ObjectsResultCallback() {
			@Override
			public void done(List<AnodeObject> retrievedObjectList) {
				objectList = retrievedObjectList;

				/*
				 * We're currently on a worker thread, so post a message to the UI thread to update the display.
				 */
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_TRAINING_RESOURCE_ITEMS;
				// objectList is set before the message is sent, so the handler always sees the
				// list that triggered it.
				handler.sendMessage(msg);
			}
		});
	}

	/*
	 * Handler to update the UI once the data has been retrieved.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other code are ignored.
			if (msg.what == MSG_UPDATE_TRAINING_RESOURCE_ITEMS) {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);

				// Any error while building the adapter is logged, and the list keeps its previous
				// contents.
				try {
					final List<AnodeObject> shownList = objectList;
					TrainingResListAdapter adapter = new TrainingResListAdapter(context, shownList, v -> {
						TrainingResListAdapter.ViewHolder viewHolder = (TrainingResListAdapter.ViewHolder) v.getTag();
						AnodeObject object = shownList.get(viewHolder.position);

						// Load the list of categories for the selected handle.
						context.startTrainingResList(object.getString("name"));
					});
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				catch (Throwable t) {
					Log.e("FLUKE", "TrainingResHandlesFragment.handler.handleMessage()", t);
				}
			}
		}
	};
}
