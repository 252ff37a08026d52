/*
 * Shows one episode's publish date and description and plays its audio by handing the episode's
 * url to another app. The episode is read from the fragment arguments in onCreate, so the views
 * built in onCreateView always use the restored copy.
 */
package com.syrirel.vsa.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.BaseActivity;

public class EpisodeFragment extends Fragment {

	private BaseActivity context;
	private AnodeObject episode;

	/**
	 * The episode is also kept in the arguments, so a fragment the system recreates reads it back
	 * in onCreate, before onCreateView uses it.
	 */
	public static EpisodeFragment newInstance(AnodeObject episode) {
		EpisodeFragment f = new EpisodeFragment();
		f.episode = episode;
		Bundle args = new Bundle();
		args.putSerializable("episode", episode);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (BaseActivity)getActivity();
		episode = (AnodeObject) getArguments().getSerializable("episode");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.episode_view, container, false);

		TextView publishedAt = (TextView)rootView.findViewById(R.id.publishedAt);
		TextView episodeDescription = (TextView)rootView.findViewById(R.id.episodeDescription);
		
		ImageButton playButton = (ImageButton)rootView.findViewById(R.id.playButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playAudio();
			}
		});
		
		// published_at is shown exactly as stored, with no date formatting.
		publishedAt.setText(episode.getString("published_at"));
		episodeDescription.setText(episode.getString("description"));

		return rootView;
	}

	public void playAudio() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type lets the system choose an app that handles audio/mp3; startActivity throws
		// ActivityNotFoundException when no app matches.
		intent.setDataAndType(Uri.parse(episode.getString("url")), "audio/mp3");
		startActivity(intent);
	}
}
