/*
 * Plays one streamed song at a time in a background service and mirrors its state in an ongoing
 * notification. Commands arrive as a "cmd" string extra, after setSongItem has copied the song
 * into the static sItem and recorded the player activity; setCommand then creates or reuses the
 * MediaPlayer, which prepares asynchronously and starts in onPrepared. The player, the current
 * song, the state and the activity are static, so NotificationService and the activity read them
 * directly without binding. Notification buttons go to NotificationService, which calls back into
 * the activity, while errors, stops and destruction release the player and cancel the
 * notification.
 */
package com.quaneto.musicplayer.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quaneto.musicplayer.R;
import com.quaneto.musicplayer.activities.PlayerMainActivity;
import com.quaneto.musicplayer.models.SongModel;
import com.quaneto.musicplayer.utils.Constant;
import com.squareup.picasso.Picasso;

import java.io.IOException;

@SuppressLint("NewApi")
public class StreamService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
	/**
	 * True while the service regards playback as running: pauseMusic, stop and onDestroy clear it,
	 * and startMusic sets it again.
	 */
	public boolean localPlaying = true;
	/**
	 * One id both posts and cancels the notification, so each update replaces the shown
	 * notification rather than adding another.
	 */
	private static final int PLAYBACKSERVICE_NOTIFICATION_ID = 13;
	private static int mAudioSessionID;
	/**
	 * When false, an update command cancels the notification instead of rebuilding it;
	 * NotificationService clears it from its stop button.
	 */
	public static boolean mShowingNotification;
	public static PlayerObserver observer;
	/**
	 * Set in onCreate; onPrepared uses it to reach system services and resources.
	 */
	static StreamService mInstance = null;
	public static PlayerMainActivity playerMainActivity;
	/**
	 * Static, so the lock outlives any one player: onPrepared replaces it for each song, pause and
	 * stop release it, and startMusic acquires the same one again.
	 */
	public static PowerManager.WakeLock wl;
	/**
	 * Null before the first play command and after a stop, an error or destruction;
	 * getAudioSessionId and getMusicDuration read it without a check, so they need a live player.
	 */
	public static MediaPlayer stream;
	public static String ACTION_PLAY = "com.quaneto.musicplayer.action.PLAY";
	public static String ACTION_PAUSE = "com.quaneto.musicplayer.action.PAUSE";
	public static String ACTION_STOP = "com.quaneto.musicplayer.action.STOP";
	public static String ACTION_NEXT = "com.quaneto.musicplayer.action.NEXT";
	public static String ACTION_PREVIOUS = "com.quaneto.musicplayer.action.PREVIOUS";
	public static String ACTION_UPDATE_NOTIFICATION = "com.quaneto.musicplayer.action.UPDATE";
	private static String songTitle = "";
	/**
	 * Filled field by field by setSongItem, so this one object always stands for the current song.
	 */
	public static SongModel sItem = new SongModel();
	public static int serviceAvailable = 0;
	public String cmdStr;

	/**
	 * Retrieving is only the initial value; Preparing lasts from prepareAsync until onPrepared,
	 * and Stopped follows completion, errors and stop.
	 */
	public enum State {
		Retrieving, Stopped, Preparing, Playing, Paused
	};

	public static State mState = State.Retrieving;
	public static String PLAY = "play";
	public static String STOP = "stop";
	public static String PAUSE = "pause";

	private int mBufferPosition;
	private Notification mNotification;
	private RemoteViews mSmallNotificationView;
	private RemoteViews mLargeNotificationView;
	private Binder binder;

	public StreamService() {
	}

	@Override
	public void onCreate() {
		mInstance = this;
		binder = new Binder();
	}

	/**
	 * Handed to bound clients by onBind, so they can call the service's methods directly.
	 */
	public class Binder extends android.os.Binder {
		public StreamService getService() {
			return StreamService.this;
		}
	}

	public static int getAudioSessionId() {
		return stream.getAudioSessionId();
	}

	public void toggleButtons(ImageView button, String state) {
		playerMainActivity.toggleButtons(button, state);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service with a null intent, hence the check;
		// any exception thrown by a command also removes the notification.
		if (intent != null) {
			try {
				cmdStr = intent.getStringExtra("cmd");
				if (cmdStr != null) {
					setCommand(cmdStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
				gotoIdleState();
			}
		}
		return START_STICKY;

	}

	/**
	 * Dispatches on the action string. For example ACTION_PAUSE pauses while Playing and resumes
	 * the same player while Paused; in any other state (Stopped after a song ends, or still
	 * Preparing) it prepares sItem again, creating a player first if none exists. ACTION_PLAY
	 * always builds a fresh player, while ACTION_NEXT reuses the current one, because
	 * initMediaPlayer resets it before loading sItem.
	 */
	public void setCommand(String cmd) {
		if (cmd.equals(ACTION_UPDATE_NOTIFICATION)) {
			if (mShowingNotification)

				updateNotification();

			else
				gotoIdleState();
		} else if (cmd.equals(ACTION_PLAY)) {

			createMediaPlayer();
			initMediaPlayer();

		} else if (cmd.equals(ACTION_STOP)) {
			System.out.println("ACTION_STOP Service");

			if (stream != null) {
				// Only a playing or paused player is stopped; a preparing or finished one is left
				// alone, and so is its notification.
				if (stream.isPlaying() || mState.equals(State.Paused))
					stop(true);
			}
		} else if (cmd.equals(ACTION_PAUSE)) {
			if (mState.equals(State.Paused))
				startMusic();
			else if (mState.equals(State.Playing))
				pauseMusic();
			else {
				if (stream == null)
					createMediaPlayer();

				initMediaPlayer();
			}
		} else if (cmd.equals(ACTION_NEXT)) {
			if (stream == null)
				createMediaPlayer();

			initMediaPlayer();
		}
	}

	/**
	 * Must run before a play, next or pause-from-stopped command, because initMediaPlayer loads
	 * whatever URL sItem holds; it also sets the activity that every later callback updates.
	 */
	public static void setSongItem(SongModel song, Activity activity) {
		sItem.setSongId(song.getSongId());
		sItem.setSongName(song.getSongName());
		sItem.setSongArtistName(song.getSongArtistName());
		sItem.setImageUrl(song.getImageUrl());
		sItem.setSongUrl(song.getSongUrl());
		sItem.setInList(song.getIsInList());
		songTitle = sItem.getSongName();
		playerMainActivity = (PlayerMainActivity) activity;
	}

	/**
	 * Creates the MediaPlayer instance, setting all the listeners
	 */

	void createMediaPlayer() {

		// Releasing the old player frees its native resources before the static field points at
		// the new one.
		if (stream != null) {
			stream.release();
		}
		stream = new MediaPlayer();
		stream.setOnPreparedListener(this);
		stream.setOnErrorListener(this);
		stream.setOnBufferingUpdateListener(this);
		stream.setOnCompletionListener(this);
		stream.setAudioStreamType(AudioManager.STREAM_MUSIC);

	}

	/**
	 * Preparation is asynchronous: playback starts in onPrepared. A source that can't be set or
	 * prepared, an empty URL among them, is handled as a player error.
	 */
	private void initMediaPlayer() {
		try {
			// reset puts a reused player back into its idle state, so that a new data source can
			// be set.
			stream.reset();
			if (!sItem.getSongUrl().equals("")) {
				System.out.println(sItem.getSongUrl());
				stream.setDataSource(sItem.getSongUrl());
			}
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			onError(stream, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		try {
			stream.prepareAsync();
		} catch (IllegalStateException e) {
			onError(stream, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		// Reached only once preparation has started; the error paths return early and leave the
		// state Stopped.
		mState = State.Preparing;
	}

	@Override
	public void onDestroy() {
		System.out.println("service is destroy");
		// Releasing here also covers a stop from NotificationService, which ends the service
		// through stopService without going through stop().
		if (stream != null) {
			stream.release();
			localPlaying = false;
			stream = null;
		}
		if (wl != null) {
			if (wl.isHeld()) {
				wl.release();
				wl = null;
			}
		}
		gotoIdleState();
	}

	/**
	 * Called from onError: shows a toast, passes PLAY to both of the activity's play buttons and
	 * drops the player, so it needs playerMainActivity set and stream non-null.
	 */
	public void streamErrorHandler() {
		Toast toast = Toast.makeText(this, "Network error", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		toast.show();
		toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
		toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);
		serviceAvailable = 0;

		stream.stop();
		stream.release();
		stream = null;
	}

	public static String getSongTitle() {
		return songTitle;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A finished song is stopped, so the next play command prepares it again from its start.
		mState = State.Stopped;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		PowerManager pm = (PowerManager) mInstance
				.getSystemService(Context.POWER_SERVICE);
		// A new wake lock is taken for every prepared song, once the previous one is released.
		if (wl != null && wl.isHeld())
			wl.release();
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the song plays; it is acquired
		// without a timeout, so only pause, stop or destroy let it go.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, mInstance
				.getResources().getString(R.string.app_name));
		wl.acquire();

		stream.start();
		mAudioSessionID = getAudioSessionId();
		mState = State.Playing;
		// Order matters: the duration is stored in the activity before updateNotification, whose
		// large view formats that same value as the song's total length.
		playerMainActivity.mediaFileLengthInMilliseconds = stream
				.getDuration();
		updateNotification();
		updateNotificationPlayState();
		System.out.println("Song Duration ="
				+ playerMainActivity.mediaFileLengthInMilliseconds);
		// STOP is the value this class passes to the activity's buttons while a song plays, and
		// PLAY while it does not.
		toggleButtons(playerMainActivity.imgPlayBottom, STOP);
		toggleButtons(playerMainActivity.imgPlayFullplayer, STOP);
		try {
			playerMainActivity.primarySeekBarProgressUpdater();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	private String TAG = "Notification Player";

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Releases and drops the failed player and resets the play buttons, so the next play
		// command creates a new player. Returning false means MediaPlayer will also call
		// onCompletion.
		mState = State.Stopped;
		streamErrorHandler();
		return false;
	}

	public void pauseMusic() {
		// Only a Playing player is paused; in any other state the call does nothing. The wake lock
		// object is kept, so startMusic can acquire it again.
		if (mState.equals(State.Playing)) {
			stream.pause();
			if (wl != null && wl.isHeld())
				wl.release();
			mState = State.Paused;
			localPlaying = false;
			updateNotificationPlayState();
			toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
			toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);
		}
	}

	public void startMusic() {
		// Start is refused until preparation has finished, since MediaPlayer cannot start an
		// unprepared player.
		if (!mState.equals(State.Preparing)
				&& !mState.equals(State.Retrieving)) {
			stream.start();
			if (wl != null && !wl.isHeld())
				wl.acquire();
			mState = State.Playing;
			localPlaying = true;
			updateNotificationPlayState();
			toggleButtons(playerMainActivity.imgPlayBottom, STOP);
			toggleButtons(playerMainActivity.imgPlayFullplayer, STOP);
			try {
				playerMainActivity.primarySeekBarProgressUpdater();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The released player is dropped, so the next play command creates a new one. The flag
	 * argument is not used; the notification is always removed.
	 */
	private void stop(boolean remove_status_icon) {
		if (stream != null) {
			stream.stop();
			stream.release();
			stream = null;
			if (wl != null && wl.isHeld())
				wl.release();
			localPlaying = false;
			mState = State.Stopped;
			toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
			toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);

			gotoIdleState();
		}
	}

	public int getMusicDuration() {
		return stream.getDuration();
	}

	public int getBufferPercentage() {
		return mBufferPosition;
	}

	protected void setBufferPosition(int progress) {
		this.mBufferPosition = progress;
	}

	/**
	 * Builds the whole notification again from sItem and mState and posts it under the shared id.
	 */
	public void updateNotification() {

		Log.d(TAG, "updateNotification");

		String artistName = "Untitle";
		String songName = "Untitle";

		if (sItem != null) {
			artistName = sItem.getSongArtistName();
			songName = sItem.getSongName();
		}

		NotificationService.setContext(playerMainActivity);

		// The four intents share request code 0 but differ in action, so PendingIntent keeps them
		// apart, and each tap starts NotificationService with that action.
		Intent previousIntent = new Intent(NotificationService.ACTION_PREVIOUS,
				null, this, NotificationService.class);
		PendingIntent previousPendingIntent = PendingIntent.getService(this, 0,
				previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent playPauseIntent = new Intent(
				NotificationService.ACTION_PLAYPAUSE, null, this,
				NotificationService.class);
		PendingIntent playPausePendingIntent = PendingIntent.getService(this,
				0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent nextIntent = new Intent(NotificationService.ACTION_NEXT, null,
				this, NotificationService.class);
		PendingIntent nextPendingIntent = PendingIntent.getService(this, 0,
				nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent stopIntent = new Intent(NotificationService.ACTION_STOP, null,
				this, NotificationService.class);
		PendingIntent exitPendingIntent = PendingIntent.getService(this, 0,
				stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		/* get layout */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Jelly Bean is the first release with expanded notifications; older releases get the
			// compat small layout and no large view.
			mSmallNotificationView = new RemoteViews(getPackageName(),
					R.layout.notification_small);
		} else {
			mSmallNotificationView = new RemoteViews(getPackageName(),
					R.layout.notification_small_compat);
		}

		mSmallNotificationView
				.setTextViewText(R.id.notification_small_textview, songName);

		if (TextUtils.isEmpty(songName)) {
			mSmallNotificationView.setTextViewText(
					R.id.notification_small_textview2, artistName);
		} else {
			mSmallNotificationView.setTextViewText(
					R.id.notification_small_textview2, artistName);
		}

		// Pause icon while playing, play icon otherwise; updateNotificationPlayState later redraws
		// only this image.
		if (mState == State.Playing) {
			/* set play/pause image to pause */
			mSmallNotificationView.setImageViewResource(
					R.id.notification_small_imageview_playpause,
					R.drawable.btnpauseselector);
		} else {
			mSmallNotificationView.setImageViewResource(
					R.id.notification_small_imageview_playpause,
					R.drawable.btnplayselector);
		}

		mSmallNotificationView.setOnClickPendingIntent(
				R.id.notification_small_imageview_playpause,
				playPausePendingIntent);
		mSmallNotificationView.setOnClickPendingIntent(
				R.id.notification_small_imageview_next, nextPendingIntent);
		mSmallNotificationView.setOnClickPendingIntent(
				R.id.notification_small_imageview_exit, exitPendingIntent);

		/* set notification and view */
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(songName).setContentText("Content Name")
				.setOngoing(true).setPriority(NotificationCompat.PRIORITY_MAX)
				.setContent(mSmallNotificationView);

		/* intent to call activity on click */
		Intent notificationIntent = new Intent(this, PlayerMainActivity.class);
		// FLAG_ACTIVITY_SINGLE_TOP lets a tap on the notification reuse the player activity when
		// it is already on top, instead of stacking another one.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);

		mNotification = builder.build();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			/* create big notification */
			mLargeNotificationView = new RemoteViews(getPackageName(),
					R.layout.notification_large);

			mLargeNotificationView.setTextViewText(
					R.id.notification_large_textview, songName);
			mLargeNotificationView.setTextViewText(
					R.id.notification_large_textview2, artistName);
			mLargeNotificationView.setTextViewText(
					R.id.notification_large_textview3,
					Constant.getTotleDuration(playerMainActivity.mediaFileLengthInMilliseconds));

			if (mState == State.Playing) {
				/* set play/pause image to pause */
				mLargeNotificationView.setImageViewResource(
						R.id.notification_large_imageview_playpause,
						R.drawable.btnpauseselector);
			} else {
				mLargeNotificationView.setImageViewResource(
						R.id.notification_large_imageview_playpause,
						R.drawable.btnplayselector);
			}

			mLargeNotificationView.setOnClickPendingIntent(
					R.id.notification_large_imageview_previous,
					previousPendingIntent);
			mLargeNotificationView.setOnClickPendingIntent(
					R.id.notification_large_imageview_playpause,
					playPausePendingIntent);
			mLargeNotificationView.setOnClickPendingIntent(
					R.id.notification_large_imageview_next, nextPendingIntent);
			mLargeNotificationView.setOnClickPendingIntent(
					R.id.notification_large_imageview_exit, exitPendingIntent);

			// bigContentView is the expanded form shown when the notification is pulled down.
			mNotification.bigContentView = mLargeNotificationView;

			// Picasso must be called on the main thread; when each 50 by 50 cover arrives it sets
			// the image and posts the notification again under the same id.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					loadImageIntoNotification(getApplicationContext(),
							sItem.getImageUrl(), mSmallNotificationView,
							R.id.notification_small_imageview_albumart,
							PLAYBACKSERVICE_NOTIFICATION_ID, mNotification,
							50, true);
					loadImageIntoNotification(getApplicationContext(),
							sItem.getImageUrl(), mLargeNotificationView,
							R.id.notification_large_imageview_albumart,
							PLAYBACKSERVICE_NOTIFICATION_ID, mNotification,
							50, true);
				}
			});

		}
		NotificationManager mnotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		/* show notification */
		mnotificationManager.notify(PLAYBACKSERVICE_NOTIFICATION_ID,
				mNotification);

	}

	/**
	 * Swaps only the play/pause image in the last built views, so it relies on updateNotification
	 * having run; with no views it only notifies the observer.
	 */
	public void updateNotificationPlayState() {
		Log.d(TAG, "updateNotificationPlayState()");

		int resId;
		if (mState == State.Playing) {
			/* set resource to pause image */
			resId = R.drawable.btnpauseselector;
		} else {
			/* set resource to play image */
			resId = R.drawable.btnplayselector;
		}

		if (mLargeNotificationView != null) {
			loadDrawableIntoNotification(getApplicationContext(), resId,
					mLargeNotificationView,
					R.id.notification_large_imageview_playpause,
					PLAYBACKSERVICE_NOTIFICATION_ID, mNotification);
		}

		if (mSmallNotificationView != null) {
			loadDrawableIntoNotification(getApplicationContext(), resId,
					mSmallNotificationView,
					R.id.notification_small_imageview_playpause,
					PLAYBACKSERVICE_NOTIFICATION_ID, mNotification);
		}

		if (observer != null)
			observer.onPlayerChanged(sItem);

	}

	/**
	 * Picasso sets the drawable into the view and posts the given notification again under that
	 * id.
	 */
	public static void loadDrawableIntoNotification(final Context context,
			int resId, final RemoteViews remoteViews, final int viewId,
			final int notificationId, final Notification notification) {

		Picasso.with(context).load(resId)
				.into(remoteViews, viewId, notificationId, notification);
	}

	public static void loadImageIntoNotification(final Context context,
			final String imagePath, final RemoteViews remoteViews,
			int viewId, int notificationId, Notification notification,
			int width, boolean isArtistImage) {
		// A null or empty path falls back to the bundled default cover; width is used for both
		// sides.
		if (imagePath == null || TextUtils.isEmpty(imagePath)) {
			Picasso.with(context)
					.load(R.drawable.default_album_art)
					.resize(width, width)
					.into(remoteViews, viewId, notificationId, notification);
		} else {
			Picasso.with(context).load(imagePath).resize(width, width)
					.into(remoteViews, viewId, notificationId, notification);
		}
	}

	/**
	 * Only cancels the notification; the player and the wake lock are left untouched.
	 */
	private void gotoIdleState() {
		System.out.println("Notification go to idle state");
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(PLAYBACKSERVICE_NOTIFICATION_ID);
	}

	/**
	 * Registered through the static observer field; only onPlayerChanged is called here, with the
	 * current song, on each change of play state.
	 */
	public interface PlayerObserver {

		public void onPlayerChanged(SongModel playSong);

		public void onPlayerMediaButtonPrevious();

		public void onPlayerMediaButtonNext();

		public void onPlayerGlobalVolumeChanged(int input);

		public void onPlayerAudioSinkChanged();

		public void onPlayerControlModeChanged(boolean mShuffleEnabled);
	}

	public interface PlayerDestroyedObserver {
		public void onPlayerDestroyed();
	}

	Handler mNotificationHandelr = new Handler();

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		gotoIdleState();
	}

}
