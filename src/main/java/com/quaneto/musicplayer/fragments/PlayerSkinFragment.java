/*
 * Builds the skin picker in onCreateView. It first paints the saved skin behind the grid, then
 * fills a grid with the files found in the skin folder, each loaded by Picasso into a fixed-height
 * tile. A tap writes the path to preferences through Constant before anything is redrawn, so pages
 * made again by the pager read the new path.
 */
package com.quaneto.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quaneto.musicplayer.R;
import com.quaneto.musicplayer.activities.PlayerMainActivity;
import com.quaneto.musicplayer.utils.Constant;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

/**
 * Shows the skin backgrounds stored in Constant.SKIN_BG_PATH; a tap saves the chosen one as the
 * skin and shows it behind this screen.
 */
public class PlayerSkinFragment extends Fragment {

	ImageView skinPlayerSkin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.player_skin_fragment, null);
		PlayerMainActivity.context.setTitle("Player Skin");
		skinPlayerSkin = (ImageView) view.findViewById(R.id.skinPlayerSkin);
		// Paints the skin already saved before the grid is filled. showSkin skips a null or empty
		// path, so on first use the image view is left untouched.
		showSkin(Constant.getSkinPathToPref(getActivity()));

		// listFiles returns null when the folder is missing or unreadable. The empty array keeps
		// the sort and the adapter working with an empty grid.
		File[] skins = new File(Constant.SKIN_BG_PATH).listFiles();
		if (skins == null)
			skins = new File[0];
		// File compares by path, so tiles come in path order, for example a.jpg before b.jpg.
		Arrays.sort(skins);
		// Tiles are 160 dp tall; on a screen of density 2.0 that is 320 pixels.
		final int height = (int) (160 * getResources().getDisplayMetrics().density);
		GridView gridPlayerSkin = (GridView) view.findViewById(R.id.gridPlayerSkin);
		gridPlayerSkin.setAdapter(new ArrayAdapter<File>(getActivity(), 0, skins) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new ImageView is made for every row and convertView is never reused. Picasso
				// loads this position's file into it.
				ImageView img = new ImageView(getContext());
				img.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Picasso.with(getContext()).load(getItem(position)).into(img);
				return img;
			}
		});
		gridPlayerSkin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The grid's item is the File itself, so its path is the value that is saved.
				String path = ((File) parent.getItemAtPosition(position)).getPath();
				Constant.setSkinPathToPref(getActivity(), path);
				// The pages are remade, so those already made show the new skin too.
				((ViewPager) getActivity().findViewById(R.id.vpPager)).getAdapter().notifyDataSetChanged();
				showSkin(path);
			}
		});
		return view;
	}

	/**
	 * Loads the file into the image behind this screen. A null or empty path leaves it as it is.
	 */
	void showSkin(String path) {
		if (path != null && !path.equals(""))
			Picasso.with(getActivity()).load(new File(path)).into(skinPlayerSkin);
	}
}
