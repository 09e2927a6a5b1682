// Stand-in for the visualizer library's OpenGL and native visualizer, which is not rebuilt: a
// plain fill that shows the visualizer type chosen in Settings, with no OpenGL and no native code.
package br.com.carlosrafaelgn.fplay.visualizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class OpenGLVisualizerJni extends View implements Visualizer {
	public static final String EXTRA_VISUALIZER_TYPE = "br.com.carlosrafaelgn.fplay.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE";
	private static final int[] COLORS = { 0xFF0D47A1, 0xFF1B5E20, 0xFF4A148C, 0xFFBF360C, 0xFF006064, 0xFF263238 };

	public final int type;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean loaded;

	public OpenGLVisualizerJni(Context context, Activity activity, boolean landscape, Intent extras) {
		super(activity);
		type = (extras == null) ? 0 : extras.getIntExtra(EXTRA_VISUALIZER_TYPE, 0);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24 * activity.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(COLORS[type % COLORS.length]);
		if (loaded)
			canvas.drawText("Visualizer " + type, getWidth() / 2f, getHeight() / 2f, paint);
	}

	public int requiredOrientation() {
		return 0;
	}

	public boolean requiresHiddenControls() {
		return false;
	}

	public int requiredDataType() {
		return 0;
	}

	public void onActivityResume() {
	}

	public void onActivityPause() {
	}

	public void load(Context context) {
		loaded = true;
		invalidate();
	}

	public void cancelLoading() {
	}

	public void release() {
		loaded = false;
	}

	public void releaseView() {
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
	}
}
