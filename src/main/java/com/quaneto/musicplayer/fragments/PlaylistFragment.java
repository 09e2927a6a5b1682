/*
 * Builds the playlist page. onCreateView reads the playlists through PlayerUtils into
 * listPlaylist, which the inner adapter both shows and filters in place. It also wires the create
 * button, row tap, long press and search box. Dialog changes go to PlayerUtils, then
 * PlayerMainActivity.setPlayListView makes the page again rather than editing the adapter. A tap
 * calls showDetailView and then puts a detail fragment, given the playlist id as an int, into the
 * container. filter() relies on the adapter, which onCreateView creates only when the list was
 * read.
 */
package com.quaneto.musicplayer.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaneto.musicplayer.R;
import com.quaneto.musicplayer.activities.PlayerMainActivity;
import com.quaneto.musicplayer.models.PlaylistModel;
import com.quaneto.musicplayer.utils.Constant;
import com.quaneto.musicplayer.utils.PlayerUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the playlists by name; the button creates one, a long press renames or deletes one and a
 * tap opens its songs in a PlaylistMusicFragment.
 */
public class PlaylistFragment extends BaseFragment {

	ListView lstPlaylist;
	ImageView playlistPlayerSkin;
	EditText edtPlaylistSearch;
	ArrayList<PlaylistModel> listPlaylist;
	PlaylistAdapter playlistAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.playlist_fragment, null);

		initializeView(view);

		// If reading fails, the error is only printed and listPlaylist keeps its old value. That
		// is null on a first load, so the list gets no adapter.
		try {
			listPlaylist = PlayerUtils.getPlaylist(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A new adapter each time: setPlayListView brings this page back with a changed list.
		if (listPlaylist != null) {
			playlistAdapter = new PlaylistAdapter();
			lstPlaylist.setAdapter(playlistAdapter);
		}

		// The skin path is read from preferences each time it is used. A missing or empty path
		// leaves the background image unset.
		if (Constant.getSkinPathToPref(getActivity()) != null
				&& !Constant.getSkinPathToPref(getActivity()).equals(""))
			Picasso.with(getActivity())
					.load(new File(Constant.getSkinPathToPref(getActivity())))
					.into(playlistPlayerSkin);

		view.findViewById(R.id.btnCreatePlaylist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 makes showNameDialog create rather than rename, starting from an empty name.
				showNameDialog("New Playlist", "", -1);
			}
		});

		lstPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle b = new Bundle();
				// position indexes the filtered listPlaylist, the same list the adapter shows. Ids
				// are held as strings, and parseInt turns them into the int read under
				// "playlistid"; a non-numeric id throws NumberFormatException here.
				b.putInt("playlistid", Integer.parseInt(listPlaylist.get(position).getPlaylistId()));
				PlaylistMusicFragment playlistMusic = new PlaylistMusicFragment();
				playlistMusic.setArguments(b);
				((PlayerMainActivity) getActivity()).showDetailView();
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
						.replace(R.id.container, playlistMusic, "PlaylistMusicFragment")
						.commit();
			}
		});

		lstPlaylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no tap is delivered after it.
				showEditAlert(listPlaylist.get(position));
				return true;
			}
		});

		edtPlaylistSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is null when the playlists could not be read; typing then does
				// nothing.
				if (playlistAdapter != null)
					playlistAdapter.filter(s.toString().trim());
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

	private void initializeView(View v) {
		lstPlaylist = (ListView) v.findViewById(R.id.lstPlaylist);
		playlistPlayerSkin = (ImageView) v.findViewById(R.id.playlistPlayerSkin);
		edtPlaylistSearch = (EditText) v.findViewById(R.id.edtPlaylistSearch);
	}

	/**
	 * Asks for a name; an empty name changes nothing. A playlistId of -1 creates a playlist,
	 * any other renames that playlist. The pages are rebuilt to show the change.
	 */
	void showNameDialog(String title, String name, final int playlistId) {
		// This EditText is the dialog's only view. For a rename it is prefilled with the current
		// name.
		final EditText edtName = new EditText(getActivity());
		edtName.setText(name);
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setView(edtName)
				.setNegativeButton("cancel", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The name is trimmed, so a name of only spaces counts as empty and the
						// dialog closes with nothing changed.
						String newName = edtName.getText().toString().trim();
						if (newName.equals(""))
							return;
						try {
							if (playlistId == -1)
								PlayerUtils.writePlaylist(getActivity(), newName, null);
							else
								PlayerUtils.renamePlaylist(getActivity(), playlistId, newName);
						} catch (Exception e) {
							e.printStackTrace();
						}
						((PlayerMainActivity) getActivity()).setPlayListView();
					}
				}).show();
	}

	void showEditAlert(final PlaylistModel playlist) {
		// Parsed once here and shared by both choices.
		final int playlistId = Integer.parseInt(playlist.getPlaylistId());
		new AlertDialog.Builder(getActivity())
				.setTitle(playlist.getPlaylistName())
				.setItems(new String[]{"Rename", "Delete"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the chosen item. 0 is Rename: it opens the name
						// dialog and leaves the change to that dialog. 1 falls through to the
						// delete.
						if (which == 0) {
							showNameDialog("Rename Playlist", playlist.getPlaylistName(), playlistId);
							return;
						}
						try {
							PlayerUtils.deletePlaylist(getActivity(), playlistId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						((PlayerMainActivity) getActivity()).setPlayListView();
					}
				}).show();
	}

	/**
	 * Toggles the box and clears it every time. Clearing fires the watcher with an empty string,
	 * which brings back the full list.
	 */
	public void setEditTextVisibility() {
		edtPlaylistSearch.setHint("Search Playlist");
		edtPlaylistSearch.setText("");
		if (edtPlaylistSearch.getVisibility() == View.GONE) {
			edtPlaylistSearch.setVisibility(View.VISIBLE);
		} else {
			edtPlaylistSearch.setVisibility(View.GONE);
		}
	}

	@Override
	public void filter(String filter) {
		// The toolbar's query takes the same path through the adapter as the search box.
		playlistAdapter.filter(filter);
	}

	/**
	 * Shows listPlaylist, which filter() rewrites in place from the full copy in allPlaylists.
	 */
	class PlaylistAdapter extends BaseAdapter {

		/**
		 * Copied when the adapter is built, so it keeps the unfiltered list. Each filter call
		 * clears listPlaylist and refills it from this copy.
		 */
		ArrayList<PlaylistModel> allPlaylists = new ArrayList<PlaylistModel>(listPlaylist);

		@Override
		public int getCount() {
			return listPlaylist.size();
		}

		@Override
		public Object getItem(int position) {
			return listPlaylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the artist row layout with the playlist art and name.
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.artist_list_item, null);
			ImageView img = (ImageView) convertView.findViewById(R.id.img_artist);
			TextView txtPlaylistName = (TextView) convertView
					.findViewById(R.id.txtArtistName);
			img.setImageResource(R.drawable.ic_playlist);
			txtPlaylistName.setText(listPlaylist.get(position).getPlaylistName());
			return convertView;
		}

		/**
		 * Case-insensitive substring match in the default locale. For the query "ro" with names
		 * "Road Trip" and "Gym", only "Road Trip" stays. An empty query keeps every playlist.
		 */
		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			listPlaylist.clear();
			for (PlaylistModel si : allPlaylists) {
				if (si.getPlaylistName().toLowerCase(Locale.getDefault()).contains(charText)) {
					listPlaylist.add(si);
				}
			}
			notifyDataSetChanged();
		}
	}
}
