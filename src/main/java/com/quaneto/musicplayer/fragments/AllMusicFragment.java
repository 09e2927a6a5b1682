/*
 * Builds a searchable song list page showing every song or, when the arguments carry an album id,
 * only that album's songs. onCreateView binds the views, loads songs through PlayerUtils, attaches
 * an AllMusicAdapter, and wires a tap to start playback and the search box to the adapter's
 * filter. Playback state is shared through static fields: Constant.PLAY_LIST and
 * Constant.CURRENTPLAY hold the queue and index, and PlayerMainActivity.status and
 * PlayerMainActivity.context drive the player.
 */
package com.quaneto.musicplayer.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class AllMusicFragment extends BaseFragment {

    ImageView allMusicPlayerSkin;
    ListView lstAllMusicList;
    public AllMusicAdapter adpter;
    ArrayList<SongModel> listSongs;
    EditText edtSearch;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.allmusic_fragmnet, null);

        initializeView(view);
        // -1 means no album: it stays when there are no arguments or no "albumid" key, and is
        // passed as is to PlayerUtils.getAllSongList; the title changes only for another id.
        int albumId=-1;

        Bundle bundle=getArguments();
        if (bundle!=null)
        {
            albumId=bundle.getInt("albumid",-1);
            if (albumId!=-1)
                setTitle("Album Songs");
        }
        try {
            // A failed load is only printed and leaves listSongs null, so the code below
            // reattaches the existing adpter, which is null on a first build.
            listSongs = PlayerUtils.getAllSongList(getActivity(), albumId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Seeds the shared queue only when it exists and is empty, so a queue that already holds
        // songs is left alone and a null one is not replaced.
        if (Constant.PLAY_LIST!=null&& Constant.PLAY_LIST.size()==0)
            Constant.PLAY_LIST=listSongs;

        // A new adapter on the songs just loaded, so a remade page shows and filters the list that
        // a tap indexes.
        if (listSongs != null) {
            adpter = new AllMusicAdapter(getActivity(), listSongs);
            lstAllMusicList.setAdapter(adpter);
        } else {
            lstAllMusicList.setAdapter(adpter);
        }


        // The skin comes from the stored file path only when that preference is set and non-empty;
        // otherwise the layout's own image stays.
        if (Constant.getSkinPathToPref(getActivity()) != null
                && !Constant.getSkinPathToPref(getActivity()).equals(""))
            Picasso.with(getActivity())
                    .load(new File(Constant.getSkinPathToPref(getActivity())))
                    .into(allMusicPlayerSkin);

        lstAllMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                System.out.println("All music on Click");
                // The tapped row's position becomes the play index into listSongs, which also
                // becomes the shared queue; e.g. a tap on the third row sets CURRENTPLAY to 2.
                Constant.CURRENTPLAY = position;

                Constant.PLAY_LIST = listSongs;

                Log.e(listSongs.get(position).getSongUrl(),"bbbbbbbbb");

                {


                    // The status is set before setSongToPlayer is called on the activity held in
                    // the static context field.
                    PlayerMainActivity.status = "specific";
                    PlayerMainActivity.context.setSongToPlayer();
                }

            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search text is trimmed first, and filtering is skipped when no adapter was
                // made.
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

        allMusicPlayerSkin = (ImageView) v
                .findViewById(R.id.allMusicPlayerSkin);
        lstAllMusicList = (ListView) v.findViewById(R.id.lstAllSongList);
        edtSearch = (EditText) v.findViewById(R.id.edtAllMusicSearch);

        RelativeLayout relative = (RelativeLayout) v.findViewById(R.id.relativeAdsBanner);

        // The banner is shown only while ConnectionDetector reports a connection; otherwise GONE,
        // so it takes no space.
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            relative.setVisibility(View.VISIBLE);

        } else {
            relative.setVisibility(View.GONE);
        }
        loadAds();

    }

    /**
     * Toggles the search box between shown and GONE; clearing the text first sends an empty string
     * through the watcher to the adapter filter on every toggle.
     */
    public void setEditTextVisibility() {
        edtSearch.setHint("Search Music");
        edtSearch.setText("");
        if (edtSearch.getVisibility() == View.GONE) {
            edtSearch.setVisibility(View.VISIBLE);
        } else {
            edtSearch.setVisibility(View.GONE);
        }
    }

    void loadAds() {


    }
    /**
     * Forwards a filter request to the adapter; it expects onCreateView to have set adpter.
     */
    @Override
    public void filter(String filter) {

        adpter.filter(filter);
    }
}
