// Stand-in for the visualizer library's InterceptableLayout: the RelativeLayout that holds the
// full player's controls and visualizer.
package br.com.carlosrafaelgn.fplay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class InterceptableLayout extends RelativeLayout {
	public InterceptableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
