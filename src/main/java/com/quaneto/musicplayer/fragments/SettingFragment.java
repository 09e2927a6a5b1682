/*
 * Settings screen that shows the stored skin image, a shake on/off toggle, and the current
 * visualizer name. The shake toggle reads the stored preference through Constant on every click,
 * flips it and swaps the icon to match. The visualizer dialog lists six names from
 * Constant.visualizeList and writes the chosen index to the static Constant.visulaizerPosition.
 * The label in changeSkin is refreshed from that index.
 */
package com.quaneto.musicplayer.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneto.musicplayer.R;
import com.quaneto.musicplayer.activities.PlayerMainActivity;
import com.quaneto.musicplayer.utils.ConnectionDetector;
import com.quaneto.musicplayer.utils.Constant;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SettingFragment extends Fragment{

	ImageView settingPlayerSkin,imgShakeOnOff;
	RelativeLayout relChangePlayerVisualizer;
	TextView changeSkin;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.setting_fragment, null);
		PlayerMainActivity.context.setTitle("Setting");
		initializeView(view);
		relChangePlayerVisualizer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVisualizerAlert();
			}
		});
		imgShakeOnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored value is read again on each click rather than cached, so the icon
				// follows the preference. For example, when shake is on, a click stores false and
				// shows shake_off.
				if (Constant.getShakeOnOff(getActivity())) {
					Constant.setShakeOnOff(getActivity(), false);
					imgShakeOnOff.setImageResource(R.drawable.shake_off);
				} else {
					Constant.setShakeOnOff(getActivity(), true);
					imgShakeOnOff.setImageResource(R.drawable.shake_on);
				}
			}
		});
		
		// The label indexes visualizeList with the shared static position, so that position must
		// be within the list's bounds.
		changeSkin.setText(Constant.visualizeList[Constant.visulaizerPosition]);
		return view;
	}
	
	void initializeView(View view) {
		settingPlayerSkin = (ImageView) view
				.findViewById(R.id.settingPlayerSkin);
		relChangePlayerVisualizer = (RelativeLayout) view
				.findViewById(R.id.relChangePlayerVisualizer);
		changeSkin = (TextView) view.findViewById(R.id.changeSkin);
		imgShakeOnOff = (ImageView) view.findViewById(R.id.imgShakeOnOff);

		// The skin is drawn only when a non-empty path is stored.
		if (Constant.getSkinPathToPref(getActivity()) == null
				|| Constant.getSkinPathToPref(getActivity()).equals("")) {
		} else {
			Picasso.with(getActivity())
					.load(new File(Constant.getSkinPathToPref(getActivity())))
					.into(settingPlayerSkin);
		}
		
		// The starting icon reflects the stored shake preference.
		if (Constant.getShakeOnOff(getActivity())) {
			imgShakeOnOff.setImageResource(R.drawable.shake_on);
		} else {
			imgShakeOnOff.setImageResource(R.drawable.shake_off);
		}

		RelativeLayout relativeAdsBanner = (RelativeLayout) view.findViewById(R.id.relativeAdsBanner);

		ConnectionDetector connectionDetector = new ConnectionDetector(
				getActivity());
		// The ad banner is shown only while the connection check reports internet.
		if (connectionDetector.isConnectingToInternet()) {
			relativeAdsBanner.setVisibility(View.VISIBLE);
		} else {
			relativeAdsBanner.setVisibility(View.GONE);
		}

		loadAds();
	}
	
	/**
	 * Builds a single-choice dialog of visualizeList entries 0 to 5 and stores the picked index in
	 * Constant.visulaizerPosition.
	 */
	public void showVisualizerAlert() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setTitle("Select Visualizer");

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.select_dialog_singlechoice);
		// The entries are added in index order, so an adapter position equals the visualizeList
		// index.
		arrayAdapter.add(Constant.visualizeList[0]);
		arrayAdapter.add(Constant.visualizeList[1]);
		arrayAdapter.add(Constant.visualizeList[2]);
		arrayAdapter.add(Constant.visualizeList[3]);
		arrayAdapter.add(Constant.visualizeList[4]);
		arrayAdapter.add(Constant.visualizeList[5]);

		builderSingle.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen name is mapped back to its index by comparing against entries
						// 5, then 1 to 4; anything else gives 0. For example, picking
						// visualizeList[3] sets the position to 3.
						dialog.dismiss();
						String strName = arrayAdapter.getItem(which);
						if (strName.equals(Constant.visualizeList[5])) {
							Constant.visulaizerPosition = 5;
						} else if (strName.equals(Constant.visualizeList[1])) {
							Constant.visulaizerPosition = 1;
						} else if (strName.equals(Constant.visualizeList[2])) {
							Constant.visulaizerPosition = 2;
						} else if (strName.equals(Constant.visualizeList[3])) {
							Constant.visulaizerPosition = 3;
						} else if (strName.equals(Constant.visualizeList[4])) {
							Constant.visulaizerPosition = 4;
						} else {
							Constant.visulaizerPosition = 0;
						}
						// The label is refreshed right away to show the new selection.
						changeSkin.setText(Constant.visualizeList[Constant.visulaizerPosition]);
					}
				});
		builderSingle.show();
	}

	void loadAds() {

	}
}
