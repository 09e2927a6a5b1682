// Stand-in for the visualizer library's Visualizer interface (the library is served by no
// registry): only the members that ActivityVisualizer calls.
package br.com.carlosrafaelgn.fplay.visualizer;

import android.content.Context;

public interface Visualizer {
	int requiredOrientation();

	boolean requiresHiddenControls();

	/** 0 when the visualizer needs no audio data and is loaded directly. */
	int requiredDataType();

	void onActivityResume();

	void onActivityPause();

	void load(Context context);

	void cancelLoading();

	void release();

	void releaseView();
}
