/*
 * Lists the distinct folders that hold songs and opens a song page for a tapped folder.
 * onCreateView loads every song, splits each song URL into its parent folder name and the path
 * before it, and adds each new name and path pair to folderlist. The inner FolderAdapter shows
 * folderlist, and filter rewrites that list in place from a snapshot, so tap positions match the
 * shown rows. A tap joins path and name into a full folder path and passes it to
 * FolderMusicFragment, which loads only that folder's songs.
 */
package com.quaneto.musicplayer.fragments;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneto.musicplayer.R;
import com.quaneto.musicplayer.activities.PlayerMainActivity;
import com.quaneto.musicplayer.models.FolderModel;
import com.quaneto.musicplayer.models.SongModel;
import com.quaneto.musicplayer.utils.ConnectionDetector;
import com.quaneto.musicplayer.utils.Constant;
import com.quaneto.musicplayer.utils.PlayerUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FolderFragment extends BaseFragment {

	ListView lstFolderList;
	ImageView folderPlayerSkin;
	ArrayList<SongModel> songList;
	FolderAdapter adpter;
	EditText edtFolderSearch;
	ArrayList<FolderModel> folderlist=new ArrayList<FolderModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.folder_fragment, null);

		initializeView(view);

		try {
			songList=PlayerUtils.getAllSongList(getActivity(), -1);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// collect each distinct parent folder of the songs together with the path leading to it
		if(songList!=null && songList.size()>0)
		{for (int i = 0; i < songList.size(); i++) {
			// Splitting on "/" gives the path pieces; e.g. "/storage/music/rock/a.mp3" gives "",
			// "storage", "music", "rock", "a.mp3", so spl is 5 and rootFolder is piece 3, "rock".
			// A URL with no "/" gives spl 1 and uses piece 0, the file name itself.
			int spl = songList.get(i).getSongUrl().split("/").length;
			String rootFolder = songList.get(i).getSongUrl().split("/")[spl > 1 ? spl - 2
					: 0];
			String rootFolderPath = "";
			// Joins the pieces before the folder, each followed by "/": for the example above, ""
			// + "/" + "storage/" + "music/" gives "/storage/music/". With spl 1 the path is the
			// single piece plus "/".
			if (spl > 1) {
				for (int k = 0; k < spl - 2; k++) {
					rootFolderPath = rootFolderPath
							+ songList.get(i).getSongUrl().split("/")[k]
							+ "/";
				}
			} else {
				rootFolderPath = songList.get(i).getSongUrl().split("/")[0]
						+ "/";
			}
			System.out.println(rootFolderPath);
			// isInList is set on each pass and the loop breaks at the first match, so it ends true
			// only when an earlier entry matches; an empty folderlist leaves it false.
			boolean isInList = false;
			// A folder is the same only by name and path, so folders with the same name in
			// different places are each listed.
			for (int j = 0; j < folderlist.size(); j++) {
				if(folderlist.get(j).getRootFolderName().equals(rootFolder)
						&& folderlist.get(j).getRootFolderPath().equals(rootFolderPath))
				{
					isInList=true;
					break;
				}
				else
				{
					isInList=false;
				}
			}
			if (!isInList)
				folderlist.add(new FolderModel(rootFolder, rootFolderPath));	
		}
		}
		// folderlist is never null here, so a first build always makes an adapter, even with no
		// songs; an adapter kept from an earlier view is reattached.
		if (adpter == null && folderlist != null) {
			adpter = new FolderAdapter(folderlist);
			lstFolderList.setAdapter(adpter);
		} else {
			lstFolderList.setAdapter(adpter);
		}

	if (Constant.getSkinPathToPref(getActivity()) != null
			&& !Constant.getSkinPathToPref(getActivity()).equals(""))
	Picasso.with(getActivity())
					.load(new File(Constant.getSkinPathToPref(getActivity())))
					.into(folderPlayerSkin);

	lstFolderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Bundle b = new Bundle();
			// The argument is path + name + "/", e.g. "/storage/music/rock/", which
			// FolderMusicFragment matches against song URLs.
			b.putString("folderpath", folderlist.get(position).getRootFolderPath()+folderlist.get(position).getRootFolderName()+"/");
			System.out.println(folderlist.get(position).getRootFolderPath()+folderlist.get(position).getRootFolderName()+"/");
			FolderMusicFragment folderMusic = new FolderMusicFragment();
			folderMusic.setArguments(b);
		((PlayerMainActivity) getActivity()).showDetailView();
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
				.replace(R.id.container, folderMusic, "FolderMusicFragment")
						.commit();

			}
	});
	
		edtFolderSearch.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			if (adpter != null)
					adpter.filter(s.toString().trim());

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) 
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	});

	return view;
	

	}


private void initializeView(View v) {
	
	lstFolderList = (ListView) v.findViewById(R.id.lstFolderList);
	folderPlayerSkin = (ImageView) v.findViewById(R.id.folderPlayerSkin);
	edtFolderSearch=(EditText)v.findViewById(R.id.edtFolderSearch);
	
	RelativeLayout relative = (RelativeLayout) v.findViewById(R.id.relativeAdsBanner);

	if (new ConnectionDetector(getActivity()).isConnectingToInternet()) 
	{relative.setVisibility(View.VISIBLE);}
	else{relative.setVisibility(View.GONE);}
	loadAds();
}
/**
 * Toggles the search box; the emptied text reaches the watcher and restores every folder.
 */
public void setEditTextVisibility(){
	edtFolderSearch.setHint("Search Folder");
	edtFolderSearch.setText("");
	if(edtFolderSearch.getVisibility()==View.GONE){
		edtFolderSearch.setVisibility(View.VISIBLE);
}else{
	edtFolderSearch.setVisibility(View.GONE);
}}
 void loadAds() {}

	 @Override
	public void filter(String filter) {
	 
		// Expects onCreateView to have set adpter.
		adpter.filter(filter);
	}
	 
	 
/**
 * Shows folderlist, which filter() rewrites in place from the allFolders snapshot taken when the
 * adapter was built.
 */
class FolderAdapter extends BaseAdapter {

	ArrayList<FolderModel> allFolders = new ArrayList<FolderModel>();

	public FolderAdapter(ArrayList<FolderModel> list) {
		// The snapshot comes from the outer folderlist, not the list argument; later filters
		// rebuild folderlist from it.
		allFolders.addAll(folderlist);
	}

	@Override
	public int getCount() {
		return folderlist.size();
	}

	@Override
	public Object getItem(int position) {
		return folderlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the artist row layout: the name view shows the folder name, the album count view
		// shows the parent path, and the image is always the folder picture.
		convertView = LayoutInflater.from(getActivity()).inflate(
				R.layout.artist_list_item, null);
		ImageView img = (ImageView) convertView.findViewById(R.id.img_artist);
		TextView txtFolderName = (TextView) convertView
				.findViewById(R.id.txtArtistName);
		TextView txtNoofSongs = (TextView) convertView
				.findViewById(R.id.txtNoofAlbums);
		img.setImageResource(R.drawable.folder_blankart);
		txtFolderName.setText(folderlist.get(position).getRootFolderName());
		System.out.println(folderlist.get(position).getRootFolderName());
		txtNoofSongs.setText(folderlist.get(position).getRootFolderPath());
		return convertView;

	}
	 /**
	  * Case-insensitive substring match on the folder name only, not its path, under the default
	  * locale; an empty query restores all folders from allFolders.
	  */
	 public void filter(String charText) {
	     charText = charText.toLowerCase(Locale.getDefault());
	     folderlist.clear();
	        if (charText.length() == 0) {
	        	folderlist.addAll(allFolders);
	            
	        } else {
	            for (FolderModel si : allFolders){
	                if (si.getRootFolderName().toLowerCase(Locale.getDefault()).contains(charText)) {
	                	folderlist.add(si);
	                }
	            }
	        }
	        notifyDataSetChanged();
	    }
	

}}
