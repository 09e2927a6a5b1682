/*
 * Drives the player end to end on Robolectric. Each test opens the main screen through the
 * harness, taps a Songs row or a control, and lets simulated playback time pass. It then checks
 * StreamService's static player, state and current item against the bottom bar, the notification
 * and the wake lock. StreamService.stream, mState and sItem, and Constant.CURRENTPLAY and
 * repeateActiveState, are static, so each step of a test sees what the earlier steps left there.
 */
package com.quaneto.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaneto.musicplayer.activities.PlayerMainActivity;
import com.quaneto.musicplayer.service.StreamService;
import com.quaneto.musicplayer.utils.Constant;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppHarness {

	/** Starts the program and taps row `row` of the Songs page: Blue Morning, Highway Song, Lighthouse, Night Drive, Evening Bell. */
	void playRow(int row) throws Exception {
		// Launches only once, so several playRow calls in one test share the same activity and
		// player state.
		if (activity == null)
			launch();
		tap(list(page(2), R.id.lstAllSongList), row);
		// 200 ms of play gives the chosen song time to be prepared and started before callers
		// check it.
		play(200);
	}

	/**
	 * Checks both the data source the shadow player was given and that it is playing, so a player
	 * that is prepared but paused fails.
	 */
	static void assertPlaying(String path) {
		assertEquals(DataSource.toDataSource(path), shadowOf(StreamService.stream).getDataSource());
		assertTrue(StreamService.stream.isPlaying());
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id a view's image was inflated from: an ImageView's drawable when it
	 * has one, else the background. This lets tests tell the play selector from the pause selector
	 * without comparing pixels.
	 */
	static int shownFrom(View view) {
		return shadowOf(view instanceof ImageView && ((ImageView) view).getDrawable() != null
				? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void aTappedSongPlaysAndTheBottomBarAndNotificationFollowIt() throws Exception {
		playRow(1);
		assertPlaying("/sdcard/Music/Highway Song.mp3");
		assertEquals("Highway Song", text(R.id.txtSongTitleBottom));
		assertEquals("The Rovers", text(R.id.txtSongArtistBottom));
		assertEquals(R.drawable.btnpauseselector, shownFrom(activity.findViewById(R.id.imgPlayBottom)));
		// Highway Song lasts 03:35 (215 s), so 43 s in is 43 / 215 = 0.2 of the song, which the
		// seek bar shows as 20.
		play(43000);
		assertEquals("00:43", text(R.id.txtStartTime));
		assertEquals("03:35", text(R.id.txtEndTime));
		assertEquals(20, ((SeekBar) activity.findViewById(R.id.seekbarProgress)).getProgress());

		// Id 13 is the service's notification; its big content view is inflated here so its texts
		// can be read.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(13);
		View big = notification.bigContentView.apply(app, null);
		assertEquals("Highway Song", ((TextView) big.findViewById(R.id.notification_large_textview)).getText().toString());
		assertEquals("The Rovers", ((TextView) big.findViewById(R.id.notification_large_textview2)).getText().toString());
		assertEquals("03:35", ((TextView) big.findViewById(R.id.notification_large_textview3)).getText().toString());
	}

	@Test
	public void timesShowHoursOnlyWhenASongHasThem() {
		// 125000 ms is 2 min 5 s, shown as 02:05. 3725000 ms is 1 h 2 min 5 s, so the hour
		// appears, unpadded, as 1:02:05.
		assertEquals("02:05", Constant.getTotleDuration(125000));
		assertEquals("1:02:05", Constant.getTotleDuration(3725000));
	}

	@Test
	public void bottomBarPausesResumesMovesAndSeeks() throws Exception {
		playRow(1);
		// Taken right after playback starts, so this is the lock for the first song: pause must
		// release it and resume must hold it again.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		click(R.id.imgPlayBottom);
		services();
		assertEquals(StreamService.State.Paused, StreamService.mState);
		assertFalse(StreamService.stream.isPlaying());
		assertFalse(wakeLock.isHeld());
		assertEquals(R.drawable.btnplayselector, shownFrom(activity.findViewById(R.id.imgPlayBottom)));
		click(R.id.imgPlayBottom);
		services();
		assertPlaying("/sdcard/Music/Highway Song.mp3");
		assertTrue(wakeLock.isHeld());

		// Next from row 1 goes to Lighthouse, and the first song's lock is no longer held.
		click(R.id.imgNextBottom);
		play(200);
		assertPlaying("/sdcard/Music/Lighthouse.ogg");
		assertFalse(wakeLock.isHeld());
		// Three presses of previous from row 2 end on row 0.
		click(R.id.imgpreviousBottom);
		play(200);
		click(R.id.imgpreviousBottom);
		play(200);
		click(R.id.imgpreviousBottom);
		play(200);
		assertEquals(0, Constant.CURRENTPLAY);
		assertPlaying("/sdcard/Music/Blue Morning.mp3");

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbarProgress);
		seekBar.setProgress(50);
		// setProgress never calls onStopTrackingTouch, which Android sends only when a touch ends.
		// The test therefore calls the listener itself and then idles the main looper.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		// 2420 * 50 = 121000 ms, which matches a progress step of one hundredth of a 242000 ms
		// song.
		assertEquals(2420 * 50, StreamService.stream.getCurrentPosition());

		playRow(4);
		// Next on the last row keeps row 4 and plays Evening Bell, unlike the end of a song below,
		// which wraps to row 0.
		click(R.id.imgNextBottom);
		play(200);
		assertEquals(4, Constant.CURRENTPLAY);
		assertPlaying("/system/media/audio/Evening Bell.ogg");
	}

	@Test
	public void atASongsEndThePlayerMovesOnByTheRepeatMode() throws Exception {
		playRow(4);
		// 96 s passes the end of Evening Bell; under the repeat mode the test starts with, the
		// player wraps to row 0.
		play(96000);
		assertEquals(0, Constant.CURRENTPLAY);
		assertPlaying("/sdcard/Music/Blue Morning.mp3");

		// ORDER stops after the last row: the player stays on row 4 without playing, and play
		// restarts Evening Bell from under 1 s.
		Constant.repeateActiveState = Constant.ORDER;
		playRow(4);
		play(97000);
		assertEquals(4, Constant.CURRENTPLAY);
		assertFalse(StreamService.stream.isPlaying());
		click(R.id.imgPlayBottom);
		play(200);
		assertPlaying("/system/media/audio/Evening Bell.ogg");
		assertTrue(StreamService.stream.getCurrentPosition() < 1000);

		Constant.repeateActiveState = Constant.SINGLECYCLE;
		play(96000);
		assertEquals(4, Constant.CURRENTPLAY);
		assertPlaying("/system/media/audio/Evening Bell.ogg");

		// SHUFFLE picks a row the test cannot foresee, so it checks only that playback goes on
		// with the item CURRENTPLAY indexes.
		Constant.repeateActiveState = Constant.SHUFFLE;
		playRow(4);
		play(96000);
		assertTrue(StreamService.stream.isPlaying());
		assertEquals(Constant.PLAY_LIST.get(Constant.CURRENTPLAY).getSongUrl(), StreamService.sItem.getSongUrl());
	}

	@Test
	public void aRecreatedScreenMovesOnOnceAtASongsEnd() throws Exception {
		playRow(4);
		screen.recreate();
		activity = screen.get();
		// Evening Bell ends within this time and the player moves to row 0; handling that end
		// twice would leave CURRENTPLAY at 1.
		play(196000);
		assertEquals(0, Constant.CURRENTPLAY);
		assertPlaying("/sdcard/Music/Blue Morning.mp3");
	}

	@Test
	public void aStopEndsPlaybackEvenWhenPausedAndPlayStartsAgain() throws Exception {
		playRow(1);
		// Paused first, so the stop command must end a player that is not playing. Afterwards play
		// must build a new player for the same song.
		click(R.id.imgPlayBottom);
		app.startService(new Intent(app, StreamService.class).putExtra("cmd", StreamService.ACTION_STOP));
		services();
		assertNull(StreamService.stream);
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(13));
		click(R.id.imgPlayBottom);
		play(200);
		assertPlaying("/sdcard/Music/Highway Song.mp3");
	}

	@Test
	public void aPlayerErrorStopsPlaybackAndPlayStartsAgain() throws Exception {
		// A 215000 ms entry with a 100 ms preparation delay that raises MEDIA_ERROR_UNKNOWN 1 s
		// in. It is registered before playRow so Highway Song's player uses it.
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(215000, 100);
		failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/Highway Song.mp3"), failing);
		playRow(1);
		play(2000);
		assertEquals(StreamService.State.Stopped, StreamService.mState);
		assertNull(StreamService.stream);
		assertEquals(R.drawable.btnplayselector, shownFrom(activity.findViewById(R.id.imgPlayBottom)));
		click(R.id.imgPlayBottom);
		play(200);
		assertPlaying("/sdcard/Music/Highway Song.mp3");
	}

	/**
	 * NATIVE graphics gives real bitmap pixels, which the play/pause icon comparison below relies
	 * on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void notificationButtonsActOnThePlayer() throws Exception {
		playRow(1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(13);
		View big = notification.bigContentView.apply(app, null);
		big.findViewById(R.id.notification_large_imageview_next).performClick();
		play(200);
		assertPlaying("/sdcard/Music/Lighthouse.ogg");
		big.findViewById(R.id.notification_large_imageview_previous).performClick();
		play(200);
		assertPlaying("/sdcard/Music/Highway Song.mp3");
		big.findViewById(R.id.notification_large_imageview_playpause).performClick();
		play(200);
		assertEquals(StreamService.State.Paused, StreamService.mState);
		// Settles so the paused notification is posted before it is read again. Its icon is then
		// matched to the play selector by one pixel 5 px from the left, halfway down.
		Start.settle();
		View paused = shadowOf(manager).getNotification(13).bigContentView.apply(app, null);
		ImageView playPause = (ImageView) paused.findViewById(R.id.notification_large_imageview_playpause);
		Bitmap shown = ((BitmapDrawable) playPause.getDrawable()).getBitmap();
		Bitmap play = ((BitmapDrawable) app.getDrawable(R.drawable.btnplayselector)).getBitmap();
		assertEquals(play.getPixel(5, play.getHeight() / 2), shown.getPixel(5, shown.getHeight() / 2));

		notification.contentIntent.send();
		assertEquals(PlayerMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		big.findViewById(R.id.notification_large_imageview_exit).performClick();
		play(200);
		assertNull(StreamService.stream);
		assertNull(shadowOf(manager).getNotification(13));
	}

	/**
	 * Sends the phone-state broadcast, then settles and runs services so the app acts on it.
	 */
	void phone(String state) throws Exception {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		Start.settle();
		services();
	}

	@Test
	public void aRingingCallPausesAndItsEndResumes() throws Exception {
		launch();
		// With nothing playing, a ringing call and its end must not create a player.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertNull(StreamService.stream);

		playRow(1);
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(StreamService.State.Paused, StreamService.mState);
		assertFalse(StreamService.stream.isPlaying());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertPlaying("/sdcard/Music/Highway Song.mp3");
	}
}
