package com.quaneto.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaneto.musicplayer.R;
import com.quaneto.musicplayer.models.SongModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows songs from listSongs and keeps allSongs as a full copy taken at construction, so
 * filter() can rebuild the visible list from it.
 */
public class AllMusicAdapter extends BaseAdapter {

    ArrayList<SongModel> listSongs;
    Context context;
    ArrayList<SongModel> allSongs;

    public AllMusicAdapter(Context ctx, ArrayList<SongModel> list) {
        context = ctx;
        listSongs = list;
        allSongs = new ArrayList<>();
        // listSongs is the caller's list and filter() clears and refills it in place, so the
        // caller sees the filtered contents too; allSongs must stay a separate copy or
        // filtering would empty the source.
        allSongs.addAll(listSongs);
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View view = LayoutInflater.from(context).inflate(R.layout.songs_list_view_cards_layout, null);
        CircleImageView img = (CircleImageView) view.findViewById(R.id.songsListAlbumThumbnail);
        TextView txtTitle = (TextView) view.findViewById(R.id.songNameListView);
        TextView txtArtist = (TextView) view.findViewById(R.id.artistNameSongListView);
        // An empty image URL shows the blank art directly; a null URL would throw here.
        if (!listSongs.get(position).getImageUrl().equals("")) {
            Picasso.with(context).load(listSongs.get(position).getImageUrl()).placeholder(R.drawable.songs_blankart).error(R.drawable.songs_blankart).into(img);
        } else {
            img.setImageResource(R.drawable.songs_blankart);
        }
        txtTitle.setText(listSongs.get(position).getSongName());
        txtArtist.setText(listSongs.get(position).getSongArtistName());
        return view;
    }

    /**
     * An empty query restores every song; otherwise it keeps the songs whose name contains the
     * query, ignoring case under the default locale.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        listSongs.clear();
        if (charText.length() == 0) {
            listSongs.addAll(allSongs);
        } else {
            for (SongModel si : allSongs) {
                if (si.getSongName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    listSongs.add(si);
                }
            }
        }
        notifyDataSetChanged();
    }
}
