// Stand-in for the visualizer library's FxVisualizer, which feeds audio data to a visualizer
// (not rebuilt): it loads the visualizer and, on destroy, releases it and ends in the handler's
// onFinalCleanup.
package br.com.carlosrafaelgn.fplay.visualizer;

import android.content.Context;

public class FxVisualizer {
	public interface FxVisualizerHandler {
		void onFailure();

		void onFinalCleanup();
	}

	private final Visualizer visualizer;
	private final FxVisualizerHandler handler;

	public FxVisualizer(Context context, Visualizer visualizer, FxVisualizerHandler handler) {
		this.visualizer = visualizer;
		this.handler = handler;
		visualizer.load(context);
	}

	public void destroy() {
		visualizer.cancelLoading();
		visualizer.release();
		handler.onFinalCleanup();
	}
}
