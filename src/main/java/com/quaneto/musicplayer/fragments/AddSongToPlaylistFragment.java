/*
 * Lets the user tick songs from the device's media store and adds the ticked ones to a playlist.
 * onCreateView reads the playlist id and the ids of songs already in that playlist from the
 * arguments. GetSongsList then runs initLayout off the UI thread to fill listSongs and attaches
 * SetSongListAdapter when it finishes. Each checkbox writes its state into the matching SongModel,
 * and the done button is visible only while at least one song is ticked. Tapping it runs
 * AddSongToPlayList, which adds the ticked songs not already in songIDs and then replaces this
 * fragment with PlaylistMusicFragment for the same playlist id.
 */
package com.quaneto.musicplayer.fragments;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaneto.musicplayer.R;
import com.quaneto.musicplayer.models.SongModel;
import com.quaneto.musicplayer.utils.Constant;
import com.quaneto.musicplayer.utils.PlayerUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AddSongToPlaylistFragment extends Fragment {

    ListView lstAudioSongList;
    /**
     * Only the IS_MUSIC condition is ever stored here; selectionArgs stays null because that
     * condition has no placeholders.
     */
    String selection = null;
    String[] selectionArgs = null;
    /**
     * Shared by the loader, the row adapter, the checkbox listeners and the add step; a song's
     * isInList flag is what marks it as ticked.
     */
    ArrayList<SongModel> listSongs = new ArrayList<>();
    ImageView playlistSongPlayerSkin, imgDone;
    /**
     * Becomes -1 when the arguments lack "playlistid", and stays 0 when there are no arguments at
     * all.
     */
    int playlistid;
    /**
     * Ids already in the playlist; when null, addSongToPlayList adds every ticked song without
     * skipping any.
     */
    int songIDs[];

    public AddSongToPlaylistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.addsongtoplaylist_fragment, null);
        initializeView(view);
        setOnListenerToView();

        Bundle bundle = getArguments();
        if (bundle != null) {
            songIDs = bundle.getIntArray("songids");
            playlistid = bundle.getInt("playlistid", -1);
        }

        // Loading is asynchronous, so the list has no adapter and listSongs is empty until
        // GetSongsList.onPostExecute runs.
        new GetSongsList().execute();


        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing ticked the tap does nothing and no background add starts.
                if (isCheckedItem()) {
                    new AddSongToPlayList().execute();
                }
            }
        });
        return view;
    }

    private void initializeView(View view) {
        lstAudioSongList = (ListView) view.findViewById(R.id.lstAudioSongList);
        playlistSongPlayerSkin = (ImageView) view.findViewById(R.id.playlistSongPlayerSkin);
        imgDone = (ImageView) view.findViewById(R.id.imgDone);
        if (Constant.getSkinPathToPref(getActivity()) != null && !Constant.getSkinPathToPref(getActivity()).equals("")) {
            Picasso.with(getActivity()).load(new File(Constant.getSkinPathToPref(getActivity()))).into(playlistSongPlayerSkin);
        }
    }

    private void setOnListenerToView() {

    }

    /**
     * Returns true at the first song whose isInList flag is set, and false when none is set or
     * listSongs is empty.
     */
    private boolean isCheckedItem() {
        boolean flag = false;
        for (int i = 0; i < listSongs.size(); i++) {
            System.out.println("listSong is Checked [" + i + "]" + listSongs.get(i).getIsInList());
            if (listSongs.get(i).getIsInList()) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Runs on the AsyncTask's background thread and adds each ticked song one at a time through
     * PlayerUtils.addToPlaylist, passing the id as a string.
     */
    private void addSongToPlayList() {
        boolean flag = false;
        for (int i = 0; i < listSongs.size(); i++) {
            if (listSongs.get(i).getIsInList()) {
                // skip songs that are already in the playlist
                if (songIDs != null) {
                    // The loop breaks with flag true on a match and otherwise ends with flag
                    // false. For example, with songIDs {4, 9}, song 9 sets flag true at j=1 and is
                    // skipped. Song 5 leaves flag false and is added.
                    for (int j = 0; j < songIDs.length; j++) {
                        if (listSongs.get(i).getSongId() == songIDs[j]) {
                            flag = true;
                            break;
                        } else {
                            flag = false;
                        }
                    }
                    if (flag) {
                        continue;
                    }
                }

                // Each add is caught on its own, so one failing song does not stop the remaining
                // ticked songs from being added.
                try {
                    PlayerUtils.addToPlaylist(getActivity(), playlistid, String.valueOf(listSongs.get(i).getSongId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Appends external-storage songs, only when an SD card is reported, followed by
     * internal-storage songs to listSongs. Each query keeps rows with IS_MUSIC != 0, sorted by
     * DISPLAY_NAME ascending.
     */
    private void initLayout() {
        final String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA
        };
        selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        final String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";
        if (Constant.isSDAvailable()) {
            System.out.println("Sd Card is available");
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            System.out.println("Songs List " + cursor.getCount() + "External Storage");
            while (cursor.moveToNext()) {
                final String songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                final long songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                System.out.println(songId);
                final long albumeId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                final String artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                final String songUri = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                // Appends the album id as the last path segment of the external album-art URI, and
                // the row's image is loaded from the resulting string.
                final Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumeId);
                // strip the file extension from the display name
                final int lastPeriodPos = songName.lastIndexOf('.');
                String currentSongNameTrimmed = songName;
                // Using > 0 rather than >= 0 keeps a name that starts with its only dot, such as
                // ".mp3", unchanged. "song.mp3" becomes "song", and "a.b.mp3" becomes "a.b".
                if (lastPeriodPos > 0) {
                    currentSongNameTrimmed = songName.substring(0, lastPeriodPos);
                }

                // The long id is cast to int, and every song starts unticked.
                final SongModel audioListModel = new SongModel((int) songId, currentSongNameTrimmed, artistName, songUri, albumArtUri.toString(), false);
                listSongs.add(audioListModel);
            }
            cursor.close();
        } else {
            System.out.println("Sd card is not available");
        }

        // Internal storage is queried whether or not the SD card branch ran, so its songs always
        // follow the external ones.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        System.out.println("Songs List " + cursor.getCount() + "External Storage");
        while (cursor.moveToNext()) {
            final String songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            final long songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            System.out.println(songId);
            final long albumeId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            final String artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            final String songUri = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            final Uri sArtworkUri = Uri.parse("content://media/internal/audio/albumart");
            // Same album-art construction as above, but against the internal album-art URI.
            final Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumeId);
            final int lastPeriodPos = songName.lastIndexOf('.');
            String currentSongNameTrimmed = songName;
            if (lastPeriodPos > 0) {
                currentSongNameTrimmed = songName.substring(0, lastPeriodPos);
            }

            final SongModel audioListModel = new SongModel((int) songId, currentSongNameTrimmed, artistName, songUri, albumArtUri.toString(), false);
            listSongs.add(audioListModel);
        }
        cursor.close();
    }

    /**
     * Reads listSongs directly and inflates a fresh row on every call instead of reusing
     * convertView.
     */
    class SetSongListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listSongs.size();
        }

        @Override
        public Object getItem(int position) {
            return listSongs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.playlist_select_songitem, null);
            ImageView img = (ImageView) view.findViewById(R.id.img_list_all);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtSongTitle);
            TextView txtArtist = (TextView) view.findViewById(R.id.txtArtistTitle);
            CheckBox imgAddToList = (CheckBox) view.findViewById(R.id.imgAddSongToList);
            // Checked state is restored from the model before the listener is attached, so
            // restoring it does not write back into the model or change the done button.
            if (listSongs.get(position).getIsInList()) {
                imgAddToList.setChecked(true);
            } else {
                imgAddToList.setChecked(false);
            }

            if (!listSongs.get(position).getImageUrl().equals("")) {
                Picasso.with(getActivity()).load(listSongs.get(position).getImageUrl()).placeholder(R.drawable.songs_blankart).error(R.drawable.songs_blankart).into(img);
            } else {
                img.setImageResource(R.drawable.songs_blankart);
            }
            txtTitle.setText(listSongs.get(position).getSongName());
            txtArtist.setText(listSongs.get(position).getSongArtistName());
            // The listener captures this row's position. Unticking hides the done button only when
            // no other song is still ticked.
            imgAddToList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    listSongs.get(position).setInList(b);
                    if (b) {
                        imgDone.setVisibility(View.VISIBLE);
                    } else if (!isCheckedItem()) {
                        imgDone.setVisibility(View.GONE);
                    }
                }
            });

            // Rebinding any row re-syncs the done button with the whole list.
            if (isCheckedItem()) {
                imgDone.setVisibility(View.VISIBLE);
            } else {
                imgDone.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Exceptions during adding are only logged, and onPostExecute navigates to the playlist either
     * way.
     */
    class AddSongToPlayList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                addSongToPlayList();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Bundle b = new Bundle();
            // Passes the same playlist id so the next screen shows the playlist that was just
            // added to.
            b.putInt("playlistid", playlistid);
            PlaylistMusicFragment playlistMusic = new PlaylistMusicFragment();
            playlistMusic.setArguments(b);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.container, playlistMusic, "PlaylistMusicFragment").commit();
        }
    }

    /**
     * Shows a progress dialog while initLayout fills listSongs, then attaches the adapter.
     */
    private class GetSongsList extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Wait...");
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                initLayout();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // On failure the adapter is still attached in onPostExecute and shows whatever
                // songs were added before the exception.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            lstAudioSongList.setAdapter(new SetSongListAdapter());
        }
    }

}
