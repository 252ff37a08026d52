/*
 * Lists the documents held by one category object and opens a tapped document in the host
 * activity's viewer. No query is made: on each start, the "documents" list is read straight from
 * the category, the progress bar is hidden and a new adapter is installed. That adapter's click
 * listener indexes the same list by the row's position. The category is also stored as a
 * serializable argument, so a fragment the system recreates gets it back in onCreate.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.TrainingResourcesActivity;
import com.syrirel.vsa.android.adapter.DocumentListAdapter;

import java.util.List;

public class TrainingResDocumentListFragment extends Fragment {

	private TrainingResourcesActivity context;
	private ProgressBar progressBar = null;
	private ListView listView;
	private AnodeObject category;

	/**
	 * The category is held in this field and in the arguments, from which onCreate reads it back
	 * for a fragment the system recreates, before onStart reads it.
	 */
	public static TrainingResDocumentListFragment newInstance(final AnodeObject category) {
		TrainingResDocumentListFragment fragment = new TrainingResDocumentListFragment();
		fragment.category = category;
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		fragment.setArguments(args);

		return (fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be a TrainingResourcesActivity, or this cast throws.
		context = (TrainingResourcesActivity) getActivity();
		// Requires a fragment made by newInstance, since getArguments() is null when no arguments
		// were set.
		category = (AnodeObject) getArguments().getSerializable("category");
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

		// Runs on every start, so each return to the fragment builds a fresh adapter over the
		// category's current list.
		final List<AnodeObject> objectList = category.getList("documents");

		if (progressBar != null)
			progressBar.setVisibility(View.GONE);

		try {
			DocumentListAdapter adapter = new DocumentListAdapter(context, R.layout.document_list_item, objectList);
			listView.setAdapter(adapter);
			// The listener is assigned after construction, and a row's ViewHolder position indexes
			// objectList, the list the adapter was given.
			adapter.onClickListener = v -> {
				DocumentListAdapter.ViewHolder viewHolder = (DocumentListAdapter.ViewHolder) v.getTag();
				AnodeObject object = objectList.get(viewHolder.position);
				context.startDocumentViewerActivity(object, "");
			};
			adapter.notifyDataSetChanged();
		}
		catch (Throwable t) {
			// Any failure while building the adapter is logged, and the list is left as it was.
			Log.e("FLUKE", "TrainingResDocumentListFragment.handler.handleMessage()", t);
		}
	}
}
