/*
 * Shows albums in a list that can be filtered by name from a search box, optionally limited to the
 * artist id passed in the arguments. onCreateView loads listAlbums through
 * PlayerUtils.getAlbumsList, wraps it in AlbumsAdapter, and makes a row tap open AllMusicFragment
 * with that album's id. Typing in the search box, or a call to filter, narrows listAlbums in place
 * against the adapter's full copy. setEditTextVisibility toggles the search box and clears its
 * text, and clearing the text resets the filter through the text watcher.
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
import com.quaneto.musicplayer.models.AlbumsModel;
import com.quaneto.musicplayer.utils.ConnectionDetector;
import com.quaneto.musicplayer.utils.Constant;
import com.quaneto.musicplayer.utils.PlayerUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AlbumsFragment extends BaseFragment {

    public AlbumsFragment() {
    }

    ListView lstAlbumsListview;
    ImageView albumPlayerSkin;
    ArrayList<AlbumsModel> listAlbums;
    EditText edtAlbumSearch;
    AlbumsAdapter albumsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.albums_fragment, null);
        initializeView(view);

        // Stays -1 and is passed as-is to getAlbumsList when no artist id was supplied.
        int artistiD = -1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            artistiD = bundle.getInt("artistid", -1);
        }

        // A load failure is only logged, and listAlbums keeps its previous value, which is null
        // when the view is first created.
        try {
            listAlbums = PlayerUtils.getAlbumsList(getActivity(), artistiD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An existing adapter is reused. If neither an adapter nor a list exists, the else branch
        // sets a null adapter and the list shows nothing.
        if (albumsAdapter == null && listAlbums != null) {
            albumsAdapter = new AlbumsAdapter(listAlbums);
            lstAlbumsListview.setAdapter(albumsAdapter);
        } else {
            lstAlbumsListview.setAdapter(albumsAdapter);
        }

        if (Constant.getSkinPathToPref(getActivity()) != null && !Constant.getSkinPathToPref(getActivity()).equals("")) {
            Picasso.with(getActivity()).load(new File(Constant.getSkinPathToPref(getActivity()))).into(albumPlayerSkin);
        }

        lstAlbumsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                // The position indexes the current, possibly filtered, listAlbums, so a tap opens
                // the album shown in that row.
                b.putInt("albumid", listAlbums.get(position).getAlbumID());
                AllMusicFragment allMusic = new AllMusicFragment();
                ((PlayerMainActivity) getActivity()).showDetailView();
                allMusic.setArguments(b);
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.container, allMusic, "AllMusicFragment").commit();
            }
        });

        edtAlbumSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The null check covers a failed load, and the query is trimmed so surrounding
                // spaces do not affect matching.
                if (albumsAdapter != null)
                    albumsAdapter.filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return view;
    }

    private void initializeView(View v) {
        lstAlbumsListview = (ListView) v.findViewById(R.id.lstAlbumsList);
        albumPlayerSkin = (ImageView) v.findViewById(R.id.albumPlayerSkin);
        edtAlbumSearch = (EditText) v.findViewById(R.id.edtAlbumSearch);

        // The banner area is shown only while ConnectionDetector reports an internet connection.
        RelativeLayout relativeAdsBanner = (RelativeLayout) v.findViewById(R.id.relativeAdsBanner);
        ConnectionDetector detector = new ConnectionDetector(getActivity());
        if (detector.isConnectingToInternet()) {
            relativeAdsBanner.setVisibility(View.VISIBLE);

        } else {
            relativeAdsBanner.setVisibility(View.GONE);
        }
        loadAds();
    }

    void loadAds() {
    }

    public void setEditTextVisibility() {
        // Clearing the text fires onTextChanged with an empty query, which restores the full album
        // list before the box is shown or hidden.
        edtAlbumSearch.setHint("Search Album");
        edtAlbumSearch.setText("");
        if (edtAlbumSearch.getVisibility() == View.GONE) {
            edtAlbumSearch.setVisibility(View.VISIBLE);
        } else {
            edtAlbumSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void filter(String filter) {
        // Delegates without a null check, so albumsAdapter must already be set when this is
        // called.
        albumsAdapter.filter(filter);
    }

    /**
     * Filters listAlbums in place; allAlbums is a copy taken at construction and is the source
     * for every filter.
     */
    class AlbumsAdapter extends BaseAdapter {
        /**
         * Filled from the fragment's listAlbums at construction and never changed afterwards.
         */
        ArrayList<AlbumsModel> allAlbums = new ArrayList<>();

        public AlbumsAdapter(ArrayList<AlbumsModel> list) {
            allAlbums.addAll(listAlbums);
        }

        @Override
        public int getCount() {
            return listAlbums.size();
        }

        @Override
        public Object getItem(int position) {
            return listAlbums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.album_list_item, null);
            ImageView imgAlbums = (ImageView) view.findViewById(R.id.img_albums);
            TextView txtAlbumsName = (TextView) view.findViewById(R.id.txtAlbumName);
            TextView txtAlbumsArtist = (TextView) view.findViewById(R.id.txtAlbumArtist);
            TextView txtNoofSongs = (TextView) view.findViewById(R.id.txtNoofSongs);
            txtAlbumsName.setText(listAlbums.get(position).getAlbumName());
            txtAlbumsArtist.setText(listAlbums.get(position).getAlbumArtist());
            // The count is joined with a fixed suffix, so 3 displays as "3 Songs".
            txtNoofSongs.setText(listAlbums.get(position).getNoOfSongs() + " Songs");
            return view;
        }

        /**
         * Lowercases the query in the default locale and keeps albums whose lowercased name
         * contains it. For example, "rock" keeps "Classic Rock". An empty query restores every
         * album from allAlbums.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            listAlbums.clear();
            if (charText.length() == 0) {
                listAlbums.addAll(allAlbums);
            } else {
                for (AlbumsModel si : allAlbums) {
                    if (si.getAlbumName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        listAlbums.add(si);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
