/*
 * DisplayInfo is filled by getInfo, which copies the pixel width, pixel height and density from
 * the context's display metrics. Until that call all three stay zero.
 */
package com.quaneto.musicplayer.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display facts that a visualizer is sized by.
 */
public final class UI {

	public static final class DisplayInfo {
		public int screenWidth, screenHeight;
		public float density;

		public void getInfo(Context context) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			density = metrics.density;
		}
	}
}
