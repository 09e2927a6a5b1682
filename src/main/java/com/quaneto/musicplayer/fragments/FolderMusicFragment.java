/*
 * Shows the songs under one folder path, given as the "folderpath" argument, in a searchable list
 * where a tap starts playback. onCreateView reads the path, builds the list with
 * getSongListFromFolder, attaches an AllMusicAdapter, and wires the tap and the search box. A tap
 * hands this list and the row index to the player through the static Constant.PLAY_LIST and
 * Constant.CURRENTPLAY fields and PlayerMainActivity.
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
import java.util.List;

public class FolderMusicFragment extends BaseFragment {

	ImageView allMusicPlayerSkin;
	ListView lstAllMusicList;
	AllMusicAdapter adpter;
	ArrayList<SongModel> listSongs=null;
	EditText edtMusicSearch;
	String folderPath;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.allmusic_fragmnet, null);

		initializeView(view);
		PlayerMainActivity.context.setTitle("Folder Songs");
		Bundle bundle=getArguments();
		if (bundle!=null)
		{
			// Without arguments, folderPath stays null and getSongListFromFolder returns an empty
			// list.
			folderPath=bundle.getString("folderpath");
		}
		setTitle("Folder Songs");
		listSongs=getSongListFromFolder();
		try {
			PlayerUtils.getPlaylist(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getSongListFromFolder always returns a list, so listSongs is non-null and a first build
		// always makes an adapter.
		if (adpter == null && listSongs != null) {
			adpter = new AllMusicAdapter(getActivity(), listSongs);
			lstAllMusicList.setAdapter(adpter);
		} else {
			lstAllMusicList.setAdapter(adpter);
		}
		if (Constant.getSkinPathToPref(getActivity()) != null
				&& !Constant.getSkinPathToPref(getActivity()).equals(""))
			Picasso.with(getActivity())
					.load(new File(Constant.getSkinPathToPref(getActivity())))
					.into(allMusicPlayerSkin);
		

		lstAllMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("All Playlist on Click"+listSongs.get(position).getSongUrl());
				// The row position indexes listSongs, which becomes the shared queue; e.g. a tap
				// on the first row sets CURRENTPLAY to 0.
				Constant.CURRENTPLAY=position;
				Constant.PLAY_LIST=listSongs;
		 
			
				{
					PlayerMainActivity.status="specific";
					PlayerMainActivity.context.setSongToPlayer();
				}
			}
		});
		edtMusicSearch.addTextChangedListener(new TextWatcher() {
				
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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

	private void initializeView(View v) {
		
		allMusicPlayerSkin = (ImageView) v.findViewById(R.id.allMusicPlayerSkin);
		lstAllMusicList = (ListView) v.findViewById(R.id.lstAllSongList);
		edtMusicSearch=(EditText)v.findViewById(R.id.edtAllMusicSearch);
			RelativeLayout relative = (RelativeLayout) v.findViewById(R.id.relativeAdsBanner);

		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			relative.setVisibility(View.VISIBLE);
			
		} else {
			relative.setVisibility(View.GONE);
		}
		loadAds();


	}
	/**
	 * Loads all songs with album id -1 and keeps those whose URL contains folderPath. Matching is
	 * by substring, so for "/storage/music/rock/" a song at "/storage/music/rock/live/b.mp3" is
	 * kept as well. A failed load, a null or empty path, or no match all give an empty list, never
	 * null.
	 */
	ArrayList<SongModel> getSongListFromFolder() {
		ArrayList<SongModel> list = new ArrayList<SongModel>();
		if (folderPath != null && !folderPath.equals("")) {
			List<SongModel> templist=null;
			try {
				templist = PlayerUtils.getAllSongList(getActivity(),
						-1);
			} catch (Exception e) {

				e.printStackTrace();
			}

			if (templist != null && templist.size() > 0) {
				for (int i = 0; i < templist.size(); i++) {
					if (templist.get(i).getSongUrl().contains(folderPath))
						list.add(templist.get(i));
				}
			}

		}
		return list;
	}

	/**
	 * Toggles the search box; clearing it first sends an empty string through the watcher to the
	 * adapter filter.
	 */
	public void setEditTextVisibility(){
		edtMusicSearch.setHint("Search Music");
		edtMusicSearch.setText("");
		if(edtMusicSearch.getVisibility()==View.GONE){
			edtMusicSearch.setVisibility(View.VISIBLE);
}else{
	edtMusicSearch.setVisibility(View.GONE);
}}
 void loadAds() {
			

 }
 
 
@Override
public void filter(String filter) 
{
// Expects onCreateView to have set adpter.
adpter.filter(filter);
}
}
