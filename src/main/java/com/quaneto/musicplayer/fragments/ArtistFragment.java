/*
 * Shows the device's artists in a searchable list and opens an albums page for a tapped artist.
 * onCreateView loads the artists through PlayerUtils into listArtist, attaches the inner
 * ArtistAdapter, and wires the tap and the search box. The adapter and the tap handler share
 * listArtist: filter rewrites it in place from a snapshot, so a tap's position indexes the rows
 * actually on screen. A tap passes the artist id to AlbumsFragment and swaps that page into
 * R.id.container.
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
import com.quaneto.musicplayer.models.ArtistsModel;
import com.quaneto.musicplayer.utils.ConnectionDetector;
import com.quaneto.musicplayer.utils.Constant;
import com.quaneto.musicplayer.utils.PlayerUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ArtistFragment extends BaseFragment {

	ListView lstArtistListview;
	ArrayList<ArtistsModel> listArtist;
	ArtistAdapter artistAdapter;
	ImageView artistPlayerSkin;
	EditText edtArtistSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.artist_fragment, null);
		
		initializeView(view);

		try {
			listArtist = PlayerUtils.getArtistList(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An adapter kept from an earlier view is reattached instead of rebuilt; because the
		// adapter reads the listArtist field on every call, it shows the list just loaded, while
		// its snapshot stays the one taken when it was made.
		if (artistAdapter == null && listArtist != null) {
			artistAdapter = new ArtistAdapter(listArtist);
			lstArtistListview.setAdapter(artistAdapter);
		} else {
			lstArtistListview.setAdapter(artistAdapter);
		}

		if (Constant.getSkinPathToPref(getActivity()) != null
				&& !Constant.getSkinPathToPref(getActivity()).equals(""))
			Picasso.with(getActivity())
					.load(new File(Constant.getSkinPathToPref(getActivity())))
					.into(artistPlayerSkin);

		lstArtistListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Bundle b = new Bundle();
				// position indexes listArtist, which the filter has already narrowed, so a tap in
				// a filtered list picks the artist shown in that row.
				b.putInt("artistid", listArtist.get(position).getArtistID());
				AlbumsFragment albums = new AlbumsFragment();
				((PlayerMainActivity) getActivity()).showDetailView();
				albums.setArguments(b);
				// replace removes the artist page from R.id.container; this transaction adds no
				// back stack entry.
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
						.replace(R.id.container, albums, "AlbumsFragment")
						.commit();

			}
		});
		
		edtArtistSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (artistAdapter != null)
					artistAdapter.filter(s.toString().trim());
				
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
		
		lstArtistListview = (ListView) v.findViewById(R.id.lstArtistList);
		artistPlayerSkin = (ImageView) v.findViewById(R.id.artistPlayerSkin);
		edtArtistSearch = (EditText) v.findViewById(R.id.edtArtistSearch);

		
		RelativeLayout relative = (RelativeLayout) v.findViewById(R.id.relativeAdsBanner);

		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			relative.setVisibility(View.VISIBLE);

		} else {
			relative.setVisibility(View.GONE);
		}
		loadAds();

	}
	
	/**
	 * Toggles the search box; clearing its text sends an empty string through the watcher, which
	 * restores the full artist list.
	 */
	public void setEditTextVisibility(){
		edtArtistSearch.setHint("Search Artist");
		edtArtistSearch.setText("");
		if(edtArtistSearch.getVisibility()==View.GONE){
			edtArtistSearch.setVisibility(View.VISIBLE);
	}else{
		edtArtistSearch.setVisibility(View.GONE);
	}}
	
	 void loadAds() {


		}
	 
	 @Override
		public void filter(String filter) {
			 
			// Expects onCreateView to have set artistAdapter.
			artistAdapter.filter(filter);
		}
	 
	/**
	 * Shows listArtist, the outer list that filtering changes in place; allArtists holds the full
	 * unfiltered copy.
	 */
	class ArtistAdapter extends BaseAdapter {

		ArrayList<ArtistsModel> allArtists = new ArrayList<ArtistsModel>();

		public ArtistAdapter(ArrayList<ArtistsModel> list) {
			// Copies the outer listArtist, not the list argument, into allArtists; every later
			// filter rebuilds the shown list from this copy.
			allArtists.addAll(listArtist);
		}

		@Override
		public int getCount() {
			return listArtist.size();
		}

		@Override
		public Object getItem(int position) {
			return listArtist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh row is inflated on each call; the recycled view passed in is not reused.
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.artist_list_item, null);
			ImageView imgArtist = (ImageView) view
					.findViewById(R.id.img_artist);
			TextView txtArtistName = (TextView) view
					.findViewById(R.id.txtArtistName);
			TextView txtNoofAlbums = (TextView) view
					.findViewById(R.id.txtNoofAlbums);
			txtArtistName.setText(listArtist.get(position).getArtistName());
			// The album count shows as text, e.g. 3 becomes "3 Albums".
			txtNoofAlbums.setText(listArtist.get(position).getNoOFAlbums()
					+ " Albums");

			return view;
		}
		 
		/**
		 * Case-insensitive substring match on the artist name under the default locale; e.g. "ab"
		 * keeps both "ABBA" and "Kabir". An empty query restores every artist from allArtists, and
		 * notifyDataSetChanged redraws from the rewritten listArtist.
		 */
		public void filter(String charText) {
		     charText = charText.toLowerCase(Locale.getDefault());
		     listArtist.clear();
		        if (charText.length() == 0) {
		        	listArtist.addAll(allArtists);
		            
		        } else {
		            for (ArtistsModel si : allArtists){
		                if (si.getArtistName().toLowerCase(Locale.getDefault()).contains(charText)) {
		                	listArtist.add(si);
		                }
		            }
		        }
		        notifyDataSetChanged();
		    }
		
	}
}
