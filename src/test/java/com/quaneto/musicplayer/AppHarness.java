/*
 * A base for Robolectric tests. Before each test, resetProcess clears the program's statics and
 * Picasso's shared instance, then seeds the media catalogue through Start. A test calls launch to
 * build the main activity, then drives it with page, tap, click and nav, each of which ends in
 * Start.settle. play advances the main looper in 100 ms steps. services builds each service the
 * first time it is started and keeps it across calls until a StreamService stop.
 */
package com.quaneto.musicplayer;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.quaneto.musicplayer.activities.PlayerMainActivity;
import com.quaneto.musicplayer.service.NotificationService;
import com.quaneto.musicplayer.service.StreamService;
import com.quaneto.musicplayer.utils.Constant;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import host.Start;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as the start command does, with the example catalogue, and does the host's
 * part that Robolectric leaves undone: started services get their intents, stopped ones are
 * destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected Application app;
	protected PlayerMainActivity activity;
	protected ActivityController<PlayerMainActivity> screen;
	private ServiceController<StreamService> streamService;
	private NotificationService notificationService;

	@Before
	public void resetProcess() throws Exception {
		// A new process on a phone: the program's statics start afresh.
		app = RuntimeEnvironment.getApplication();
		Constant.SKIN_BG_PATH = Environment.getExternalStorageDirectory() + "/.skin/";
		Constant.PLAY_LIST = new ArrayList<>();
		Constant.CURRENTPLAY = 0;
		Constant.repeateActiveState = Constant.LISTCYCLE;
		Constant.visulaizerPosition = 2;
		StreamService.stream = null;
		StreamService.mState = StreamService.State.Retrieving;
		PlayerMainActivity.status = "";
		// Picasso keeps its instance in a static field. Clearing it by reflection makes the next
		// Picasso.with build a new one for this test's application.
		Field picasso = Picasso.class.getDeclaredField("singleton");
		picasso.setAccessible(true);
		picasso.set(null, null);
		Start.device();
		// Five songs in three albums, with one under /system. The tests rely on this catalogue and
		// its durations; for example, Evening Bell lasts 96000 ms.
		Start.addSong("/sdcard/Music/Highway Song.mp3", "The Rovers", "Open Road", 215000);
		Start.addSong("/sdcard/Music/Night Drive.mp3", "The Rovers", "Open Road", 187000);
		Start.addSong("/sdcard/Music/Lighthouse.ogg", "Ada Quill", "Quiet Hours", 201000);
		Start.addSong("/sdcard/Music/Blue Morning.mp3", "Ada Quill", "Quiet Hours", 242000);
		Start.addSong("/system/media/audio/Evening Bell.ogg", "Ada Quill", "Chimes", 96000);
	}

	protected void launch() throws Exception {
		// setup takes the activity through create, start and resume and makes it visible.
		screen = Robolectric.buildActivity(PlayerMainActivity.class).setup();
		activity = screen.get();
		Start.settle();
	}

	/** Hands each started service intent to its service and destroys stopped services. */
	protected void services() {
		Intent intent;
		// Each started intent is routed by class name. StreamService has its own controller, and
		// any other class goes to the NotificationService.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(StreamService.class.getName())) {
				if (streamService == null)
					streamService = Robolectric.buildService(StreamService.class).create();
				streamService.get().onStartCommand(intent, 0, 1);
			} else {
				if (notificationService == null)
					notificationService = Robolectric.buildService(NotificationService.class).create().get();
				notificationService.onStartCommand(intent, 0, 1);
			}
		}
		// Only StreamService stops are acted on; other stopped intents are drained and dropped.
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			if (streamService != null && intent.getComponent().getClassName().equals(StreamService.class.getName())) {
				streamService.destroy();
				streamService = null;
			}
		}
	}

	/** Lets time pass in steps of 100 ms, the host handing on started services as it goes. */
	protected void play(long millis) {
		// For millis 200 this runs two steps plus a final services call, 200 ms in all. A value
		// that is not a multiple of 100 rounds up, so 150 also passes 200 ms.
		for (long t = 0; t < millis; t += 100) {
			services();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		services();
	}

	protected Fragment page(int index) throws Exception {
		((ViewPager) activity.findViewById(R.id.vpPager)).setCurrentItem(index);
		Start.settle();
		// The tag has the form that FragmentPagerAdapter gives its pages: prefix, pager id, then
		// position.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + index);
	}

	protected Fragment detail() {
		// The detail screen is whatever fragment sits in the container now, or null if there is
		// none.
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected static ListView list(Fragment fragment, int id) {
		return (ListView) fragment.getView().findViewById(id);
	}

	/** Taps a row, as a user does, and lets the screen settle. */
	protected static void tap(ListView list, int position) throws Exception {
		// No row view is passed, and the position doubles as the row id.
		list.performItemClick(null, position, position);
		Start.settle();
	}

	protected void click(int id) throws Exception {
		View view = activity.findViewById(id);
		view.performClick();
		Start.settle();
	}

	protected void nav(int itemId) throws Exception {
		((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
				.performIdentifierAction(itemId, 0);
		Start.settle();
	}
}
