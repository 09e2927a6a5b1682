/*
 * Receives the taps on the playback notification's buttons, whose pending intents StreamService
 * builds from these four action strings, and turns them into calls on the player activity that
 * StreamService registers through setContext. Play/pause first works out, from the shared playlist
 * and StreamService's static player and song, whether the loaded song is the current playlist
 * entry. Stop removes the notification and stops StreamService. Nothing happens until an activity
 * has been registered.
 */
package com.quaneto.musicplayer.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quaneto.musicplayer.activities.PlayerMainActivity;
import com.quaneto.musicplayer.utils.Constant;

public class NotificationService extends Service {
	static String ACTION_PLAYPAUSE = "com.quaneto.musicplayer.action.play_pause";
	static String ACTION_STOP = "com.quaneto.musicplayer.action.stop";
	static String ACTION_PREVIOUS = "com.quaneto.musicplayer.action.previous";
	static String ACTION_NEXT = "com.quaneto.musicplayer.action.next";
	static PlayerMainActivity playerMainActivity;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null) {
				if (playerMainActivity != null) {
					if (intent.getAction().equals(ACTION_PLAYPAUSE)) {
						if (Constant.PLAY_LIST != null
								&& Constant.CURRENTPLAY >= 0
								&& Constant.CURRENTPLAY <= Constant.PLAY_LIST.size() - 1) {
							// The status is PLAY_PAUSE only when a player exists and its song id
							// matches the current playlist entry; every other case, an
							// out-of-range index included, gives PLAY_STOP.
							if (StreamService.stream != null
									&& StreamService.sItem != null
									&& StreamService.sItem.getSongId() == (Constant.PLAY_LIST
											.get(Constant.CURRENTPLAY))
											.getSongId()) {
								PlayerMainActivity.status = playerMainActivity.PLAY_PAUSE;
							} else {
								PlayerMainActivity.status = playerMainActivity.PLAY_STOP;
							}
						} else {
							PlayerMainActivity.status = playerMainActivity.PLAY_STOP;
						}
						playerMainActivity.setSongToPlayer();
					} else if (intent.getAction().equals(ACTION_STOP)) {
						// Cleared before stopping, so a later update command cancels the
						// notification instead of drawing it again.
						StreamService.mShowingNotification = false;
						stopService(new Intent(this, StreamService.class));
					} else if (intent.getAction().equals(ACTION_PREVIOUS)) {
						playerMainActivity.playPrevious();
					} else if (intent.getAction().equals(ACTION_NEXT)) {
						playerMainActivity.playNext();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return START_STICKY;
	}

	public static void setContext(Activity activity) {
		playerMainActivity = (PlayerMainActivity) activity;
	}

}
