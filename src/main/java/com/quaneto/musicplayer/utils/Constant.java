package com.quaneto.musicplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.quaneto.musicplayer.models.SongModel;

import java.util.ArrayList;

/**
 * Shared mutable state for the player plus small helpers over the "music_pref" preferences file.
 */
public class Constant {
	/** Selected visualizer index **/
	public static int visulaizerPosition = 2;

	public static int playlistID = -1;
	public static int CURRENTPLAY;
	/**
	 * Names indexed by visulaizerPosition, so the default of 2 selects "SoundParticles".
	 */
	public static String[] visualizeList = { "Spectrum",
			"Spinning Rainbow", "SoundParticles", "Into the Particles",
			"Into the Particles(VR)", "LiguidSpectrum" };
	public static String SKIN_BG_PATH = Environment
			.getExternalStorageDirectory().toString() + "/.skin/";

	public static ArrayList<SongModel> PLAY_LIST = new ArrayList<SongModel>();

	/**
	 * Repeat modes stored in repeateActiveState; these are plain statics, so the values must stay
	 * distinct.
	 */
	public static int SINGLECYCLE = 0;
	public static int ORDER = 1;
	public static int SHUFFLE = 2;
	public static int LISTCYCLE = 3;
	public static int repeateActiveState = LISTCYCLE;

	/**
	 * Check Sd card is available or not
	 * **/
	public static boolean isSDAvailable() {
		return android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);

	}

	/**
	 * Save Theme path in shared pref
	 * **/
	public static void setSkinPathToPref(Context ctx, String path) {
		// Written with commit, which blocks until the value is on disk.
		SharedPreferences pref = ctx.getSharedPreferences("music_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("skinPath", path);
		edit.commit();
	}

	/**
	 * return theme path
	 * **/
	public static String getSkinPathToPref(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("music_pref",
				Context.MODE_PRIVATE);
		// Returns null when no skin path was ever saved.
		return pref.getString("skinPath", null);

	}

	/**
	 * return Song duration
	 * **/
	public static String getTotleDuration(int miliSeconds) {
		// Convert millis to appropriate time
		long second = (miliSeconds / 1000) % 60;
		// Hours wrap at 24, so a duration of 25 hours shows as 1:00:00. For example, 3,725,000 ms
		// gives 1:02:05 and 125,000 ms gives 02:05.
		long minute = (miliSeconds / (1000 * 60)) % 60;
		long hour = (miliSeconds / (1000 * 60 * 60)) % 24;

		// If hour is greater than 0
		if (hour > 0) {
			// Then format as hours, minutes and seconds
			return String.format("%d:%02d:%02d", hour, minute, second);
		} else {
			// Else leave hours out
			return String.format("%02d:%02d", minute, second);
		}

	}

	/**
	 * Save shake on/off state in shared pref
	 * **/
	public static void setShakeOnOff(Context ctx, Boolean shake) {
		SharedPreferences pref = ctx.getSharedPreferences("music_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("shake", shake);
		edit.commit();
	}

	/**
	 * Return From shared preferences for check shake button is on or off
	 * **/
	public static boolean getShakeOnOff(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("music_pref",
				Context.MODE_PRIVATE);
		// Shake defaults to off when never set.
		return pref.getBoolean("shake", false);
	}

}
