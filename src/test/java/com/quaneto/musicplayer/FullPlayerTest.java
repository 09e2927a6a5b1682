/*
 * Tests the full player screen, opened from the bottom bar while the second of the five songs
 * plays. It covers the buttons, the play-order button, the playlist popup, swipes on the
 * visualizer and the shake control. openFullPlayer adds an accelerometer before launch, builds the
 * next started activity from its intent and finds the visualizer among the control panel's
 * children. press, swipe and shake each let 200 ms pass so the services get their commands before
 * the checks. Those checks use assertPlaying and shownFrom from PlaybackTest.
 */
package com.quaneto.musicplayer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaneto.musicplayer.activities.ActivityVisualizer;
import com.quaneto.musicplayer.service.StreamService;
import com.quaneto.musicplayer.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import br.com.carlosrafaelgn.fplay.visualizer.OpenGLVisualizerJni;

import static com.quaneto.musicplayer.PlaybackTest.assertPlaying;
import static com.quaneto.musicplayer.PlaybackTest.shownFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FullPlayerTest extends AppHarness {
	ActivityController<ActivityVisualizer> fullPlayer;
	OpenGLVisualizerJni visualizer;

	/** Plays Highway Song, the second of five, and opens the full player from the bottom bar. */
	void openFullPlayer() throws Exception {
		// Gives the shadow sensor manager an accelerometer, so the player has a sensor to register
		// with for the shake test.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		launch();
		tap(list(page(2), R.id.lstAllSongList), 1);
		play(200);
		click(R.id.relBottomPlayerBar);
		// The bar's click starts an activity, and Robolectric records its intent; the full player
		// is built from that intent.
		fullPlayer = Robolectric.buildActivity(ActivityVisualizer.class, shadowOf(app).getNextStartedActivity()).setup();
		ViewGroup panel = (ViewGroup) fullPlayer.get().findViewById(R.id.panelControls);
		// The visualizer is found by its type among the panel's children, not by id. If none
		// matches, the field stays null.
		for (int i = 0; i < panel.getChildCount(); i++)
			if (panel.getChildAt(i) instanceof OpenGLVisualizerJni)
				visualizer = (OpenGLVisualizerJni) panel.getChildAt(i);
	}

	void press(int id) {
		fullPlayer.get().findViewById(id).performClick();
		play(200);
	}

	String title() {
		return ((TextView) fullPlayer.get().findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void opensWithTheChosenVisualizerAndItsButtonsPlay() throws Exception {
		// The test expects a saved choice of 4 to give a visualizer whose type is 5.
		Constant.visulaizerPosition = 4;
		openFullPlayer();
		assertEquals(5, visualizer.type);
		assertEquals("Highway Song", title());
		// Next moves from Highway Song (index 1) to Lighthouse (index 2), and previous comes back.
		press(R.id.imgNextFullplayer);
		assertPlaying("/sdcard/Music/Lighthouse.ogg");
		assertEquals("Lighthouse", title());
		press(R.id.imgpreviousFullplayer);
		assertEquals("Highway Song", title());
		// The first press pauses and shows the play icon; the second resumes the same song.
		press(R.id.imgPlayFullplayer);
		assertEquals(StreamService.State.Paused, StreamService.mState);
		assertEquals(R.drawable.btnplayselector, shownFrom(fullPlayer.get().findViewById(R.id.imgPlayFullplayer)));
		press(R.id.imgPlayFullplayer);
		assertPlaying("/sdcard/Music/Highway Song.mp3");

		// In ORDER mode, three nexts go from index 1 to Evening Bell, the last of five.
		// play(97000) runs past its 96000 ms, and with no song after it playback stops and the
		// button shows play.
		Constant.repeateActiveState = Constant.ORDER;
		for (int i = 0; i < 3; i++)
			press(R.id.imgNextFullplayer);
		play(97000);
		assertFalse(StreamService.stream.isPlaying());
		assertEquals(R.drawable.btnplayselector, shownFrom(fullPlayer.get().findViewById(R.id.imgPlayFullplayer)));

		// Tearing down the activity is expected to detach the visualizer from its parent.
		fullPlayer.pause().stop().destroy();
		assertNull(visualizer.getParent());
	}

	@Test
	public void playOrderStepsWithItsIconThatReopeningKeeps() throws Exception {
		openFullPlayer();
		// Each press steps one state: SINGLECYCLE, ORDER, SHUFFLE, then back to LISTCYCLE, the
		// harness's starting state. Each state has its own icon.
		int[] icons = {R.drawable.singlecycle, R.drawable.order, R.drawable.shuffle, R.drawable.list_cycle};
		int[] states = {Constant.SINGLECYCLE, Constant.ORDER, Constant.SHUFFLE, Constant.LISTCYCLE};
		for (int i = 0; i < 4; i++) {
			press(R.id.imgPlayOrder);
			assertEquals(states[i], Constant.repeateActiveState);
			assertEquals(icons[i], shownFrom(fullPlayer.get().findViewById(R.id.imgPlayOrder)));
		}
		// Two more presses end on ORDER. A new activity built from the same intent must show the
		// order icon, so the state outlives the screen.
		press(R.id.imgPlayOrder);
		press(R.id.imgPlayOrder);
		fullPlayer.pause().stop().destroy();
		fullPlayer = Robolectric.buildActivity(ActivityVisualizer.class, fullPlayer.getIntent()).setup();
		assertEquals(R.drawable.order, shownFrom(fullPlayer.get().findViewById(R.id.imgPlayOrder)));
	}

	@Test
	public void playlistPopupMarksTheCurrentSongAndPlaysATappedOne() throws Exception {
		openFullPlayer();
		press(R.id.imgPlaylist);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView songs = (ListView) popup.getContentView().findViewById(R.id.listView1);
		assertEquals(5, songs.getAdapter().getCount());
		// Row 1, the current song, gets a grey background; row 2 has none.
		assertEquals(0xFFC4C4C4, ((ColorDrawable) songs.getAdapter().getView(1, null, songs).getBackground()).getColor());
		assertNull(songs.getAdapter().getView(2, null, songs).getBackground());
		// Row 3 is Night Drive; the tap should close the popup and play it.
		songs.performItemClick(null, 3, 3);
		play(200);
		assertFalse(popup.isShowing());
		assertPlaying("/sdcard/Music/Night Drive.mp3");
	}

	/**
	 * Sends down, move and up over 100 ms, starting at (150, 200) and ending dx, dy away, with the
	 * move halfway along.
	 */
	void swipe(float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		visualizer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
		visualizer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150 + dx / 2, 200 + dy / 2, 0));
		visualizer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150 + dx, 200 + dy, 0));
		play(200);
	}

	@Test
	public void swipesOnTheVisualizerGoLeftToNextAndRightToPrevious() throws Exception {
		openFullPlayer();
		swipe(-200, 40);
		assertPlaying("/sdcard/Music/Lighthouse.ogg");
		swipe(200, -40);
		assertPlaying("/sdcard/Music/Highway Song.mp3");
		// Two mostly vertical swipes and a short 60-pixel horizontal one are expected to leave
		// index 1 playing.
		swipe(40, 200);
		swipe(-40, -200);
		swipe(-60, 5);
		assertEquals(1, Constant.CURRENTPLAY);
		assertPlaying("/sdcard/Music/Highway Song.mp3");
	}

	/**
	 * Sends one accelerometer reading with x as given, 9.8 on y and 0 on z, then lets 200 ms pass.
	 */
	void shake(float x) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 9.8f, 0})
				.setTimestamp(SystemClock.uptimeMillis()).build());
		play(200);
	}

	@Test
	public void aSidewaysShakeMovesOnlyWhenShakeIsOn() throws Exception {
		openFullPlayer();
		// With shake off, even x of -25 leaves the song unchanged.
		shake(0);
		shake(-25);
		assertPlaying("/sdcard/Music/Highway Song.mp3");
		Constant.setShakeOnOff(app, true);
		// With shake on, -25 goes to the next song. The test then expects a reading of x 0 to
		// return to Highway Song.
		shake(-25);
		assertPlaying("/sdcard/Music/Lighthouse.ogg");
		shake(0);
		assertPlaying("/sdcard/Music/Highway Song.mp3");
	}
}
