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
import com.solvera.anode.AnodePredicate;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.TrainingResourcesActivity;
import com.syrirel.vsa.android.adapter.TrainingResListAdapter;

import java.util.List;

/**
 * Second level of the training resources: categories whose list_handle equals the string given to
 * newInstance. Tapping a category opens its documents.
 */
public class TrainingResListFragment extends Fragment {

	private static final int MSG_UPDATE_TRAINING_RESOURCE_ITEMS = 1;

	private TrainingResourcesActivity context;
	private ProgressBar progressBar = null;
	private ListView listView;
	private List<AnodeObject> objectList;
	private String category;

	/**
	 * The handle string is held in this field and in the arguments, from which onCreate reads it
	 * back for a fragment the system recreates, before onStart builds the query.
	 */
	public static TrainingResListFragment newInstance(final String category) {
		TrainingResListFragment fragment = new TrainingResListFragment();
		fragment.category = category;
		Bundle args = new Bundle();
		args.putString("category", category);
		fragment.setArguments(args);

		return (fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = (TrainingResourcesActivity) getActivity();
		category = getArguments().getString("category");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.large_list, container, false);

		progressBar = (ProgressBar) view.findViewById(R.id.large_list_progress_bar);
		listView = (ListView) view.findViewById(R.id.large_list_view);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Refetched on every start. The callback only stores the result and posts a message, and
		// all view work happens in the handler.
		AnodeQuery anodeQuery = new AnodeQuery("document_category");
		ObjectsResultCallback objectsResultCallback = new ObjectsResultCallback() {
			@Override
			public void done(List<AnodeObject> retrievedObjectList) {
				objectList = retrievedObjectList;

				/*
				 * We're currently on a worker thread, so post a message to the UI thread to update the display.
				 */
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_TRAINING_RESOURCE_ITEMS;
				// objectList is assigned before posting, so the handler builds the adapter from
				// this result.
				handler.sendMessage(msg);
			}
		};

		anodeQuery.findObjects(new AnodePredicate("list_handle", AnodePredicate.Operator.EQUAL, category), objectsResultCallback);
	}

	/*
	 * Handler to update the UI once the data has been retrieved.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only this message code updates the list. Others are ignored.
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

						// Load the list of documents corresponding to the selected category.
						context.startTrainingResDocumentList(object);
					});
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				catch (Throwable t) {
					Log.e("FLUKE", "TrainingResListFragment.handler.handleMessage()", t);
				}
			}
		}
	};
}
