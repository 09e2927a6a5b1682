/*
 * Shows the songs of one playlist in a searchable list, loaded through
 * PlayerUtils.getPlaylistSongs using the "playlistid" argument (-1 when absent). The listSongs
 * field is shared by all three listeners. Tapping a row copies the list and the tapped position
 * into static fields of Constant and asks the main activity to play. The add button sends the
 * playlist id and the current song ids to AddSongToPlaylistFragment, which replaces this fragment.
 * Typing in the search box filters the adapter on each change.
 */
package com.quaneto.musicplayer.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaneto.musicplayer.R;
import com.quaneto.musicplayer.activities.PlayerMainActivity;
import com.quaneto.musicplayer.adapter.AllMusicAdapter;
import com.quaneto.musicplayer.models.SongModel;
import com.quaneto.musicplayer.utils.ConnectionDetector;
import com.quaneto.musicplayer.utils.Constant;
import com.quaneto.musicplayer.utils.PlayerUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PlaylistMusicFragment extends BaseFragment {
	ListView lstAllMusicList;
	ImageView allMusicPlayerSkin, addSongToPlaylist;
	EditText edtAllMusicSearch;
	AllMusicAdapter adpter;
	ArrayList<SongModel> listSongs;
	int playlistID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.allmusic_fragmnet, null);
		initializeView(view);
		// -1 marks "no playlist given"; the title stays the all-songs string unless the arguments
		// carry another id.
		playlistID = -1;
		Bundle bundle = getArguments();
		PlayerMainActivity.context.setTitle(R.string.allSong);
		if (bundle != null) {
			playlistID = bundle.getInt("playlistid", -1);
			if (playlistID != -1) {
				PlayerMainActivity.context.setTitle("Playlist Songs");
			}
		}
		System.out.println("Play list Id +" + playlistID);
		// If loading throws, the trace is printed and listSongs keeps its previous value, null on
		// a fresh fragment.
		try {
			listSongs = PlayerUtils.getPlaylistSongs(getActivity(), playlistID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An adapter is built only once, when none exists yet and songs were loaded; otherwise the
		// field's current adapter is reattached as is.
		if (adpter == null && listSongs != null) {
			adpter = new AllMusicAdapter(getActivity(), listSongs);
			lstAllMusicList.setAdapter(adpter);
		} else {
			lstAllMusicList.setAdapter(adpter);
		}

		// The skin image is loaded from file only when a non-empty path is stored.
		if (Constant.getSkinPathToPref(getActivity()) == null
				|| Constant.getSkinPathToPref(getActivity()).equals("")) {
		} else {
			Picasso.with(getActivity())
					.load(new File(Constant.getSkinPathToPref(getActivity())))
					.into(allMusicPlayerSkin);
		}

		addSongToPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Song ids are copied in list order at click time, e.g. songs with ids 5, 9 and 12
				// give [5, 9, 12].
				int[] id = new int[listSongs.size()];
				for (int i = 0; i < listSongs.size(); i++) {
					id[i] = listSongs.get(i).getSongId();
				}
				Bundle b = new Bundle();
				b.putInt("playlistid", playlistID);
				b.putIntArray("songids", id);
				AddSongToPlaylistFragment addSongs = new AddSongToPlaylistFragment();
				addSongs.setArguments(b);

				getFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
						.replace(R.id.container, addSongs,
								"AddSongToPlaylistFragment").commit();
			}
		});

		lstAllMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("All Playlist on Click");
				// The tapped position and this whole list become the shared play queue, and status
				// is set before setSongToPlayer is called.
				Constant.CURRENTPLAY = position;
				Constant.PLAY_LIST = listSongs;
				PlayerMainActivity.status = "specific";
				PlayerMainActivity.context.setSongToPlayer();
			}
		});

		edtAllMusicSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The trimmed text is filtered only when an adapter exists.
				if (adpter != null)
					adpter.filter(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return view;
	}

	/**
	 * Binds the views, makes the add button visible, and shows the ad banner only while the
	 * connection check reports internet.
	 */
	private void initializeView(View v) {
		allMusicPlayerSkin = (ImageView) v.findViewById(R.id.allMusicPlayerSkin);
		addSongToPlaylist = (ImageView) v.findViewById(R.id.addSongToPlaylist);
		addSongToPlaylist.setVisibility(View.VISIBLE);
		lstAllMusicList = (ListView) v.findViewById(R.id.lstAllSongList);
		edtAllMusicSearch = (EditText) v.findViewById(R.id.edtAllMusicSearch);

		RelativeLayout relativeAdsBanner = (RelativeLayout) v
				.findViewById(R.id.relativeAdsBanner);

		ConnectionDetector connectionDetector = new ConnectionDetector(
				getActivity());
		if (connectionDetector.isConnectingToInternet()) {
			relativeAdsBanner.setVisibility(View.VISIBLE);
		} else {
			relativeAdsBanner.setVisibility(View.GONE);
		}

		loadAds();
	}

	/**
	 * Toggles the search box between VISIBLE and GONE. Clearing the text fires onTextChanged with
	 * an empty string, which refilters the adapter with "".
	 */
	public void setEditTextVisibility() {
		edtAllMusicSearch.setHint("Search Playlist");
		edtAllMusicSearch.setText("");
		if (edtAllMusicSearch.getVisibility() == View.GONE) {
			edtAllMusicSearch.setVisibility(View.VISIBLE);
		} else {
			edtAllMusicSearch.setVisibility(View.GONE);
		}
	}

	void loadAds() {

	}

	/**
	 * Same filtering path as typing in the search box, called from outside the fragment.
	 */
	@Override
	public void filter(String filter) {
		adpter.filter(filter);
	}
}
