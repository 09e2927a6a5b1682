/*
 * Covers the navigation drawer and what it opens: the visualizer choice and shake switch in
 * Settings, and the skin grid with the skin shown behind the pages. It also covers the store
 * links, exit, and the order in which back closes things. Tests launch, pick drawer items through
 * nav, then read the title, the detail fragment and the values Constant saved.
 */
package com.quaneto.musicplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaneto.musicplayer.fragments.PlayerSkinFragment;
import com.quaneto.musicplayer.fragments.SettingFragment;
import com.quaneto.musicplayer.service.StreamService;
import com.quaneto.musicplayer.utils.Constant;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

public class SettingsTest extends AppHarness {

	@Test
	public void settingsChooseTheVisualizerAndTurnShakeOnAndOff() throws Exception {
		launch();
		nav(R.id.nav_setting);
		assertTrue(detail() instanceof SettingFragment);
		assertEquals("Setting", activity.getTitle().toString());
		click(R.id.relChangePlayerVisualizer);
		ListView names = getLatestAlertDialog().getListView();
		assertEquals(6, names.getAdapter().getCount());
		assertEquals("Into the Particles", names.getAdapter().getItem(3));
		// Item 3 sets visulaizerPosition to 3, and its name becomes the setting's label.
		shadowOf(getLatestAlertDialog()).clickOnItem(3);
		Start.settle();
		assertEquals(3, Constant.visulaizerPosition);
		assertEquals("Into the Particles", ((TextView) activity.findViewById(R.id.changeSkin)).getText().toString());

		// Each click flips the stored shake setting, and the icon follows it.
		click(R.id.imgShakeOnOff);
		assertTrue(Constant.getShakeOnOff(activity));
		assertEquals(R.drawable.shake_on, PlaybackTest.shownFrom(activity.findViewById(R.id.imgShakeOnOff)));
		click(R.id.imgShakeOnOff);
		assertEquals(false, Constant.getShakeOnOff(activity));
		assertEquals(R.drawable.shake_off, PlaybackTest.shownFrom(activity.findViewById(R.id.imgShakeOnOff)));
	}

	/**
	 * Colour of the centre pixel of the bitmap an ImageView shows.
	 */
	static int middle(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aChosenSkinIsSavedAndShownBehindTheLists() throws Exception {
		launch();
		nav(R.id.nav_player_skin);
		assertTrue(detail() instanceof PlayerSkinFragment);
		assertEquals("Player Skin", activity.getTitle().toString());
		GridView skins = (GridView) activity.findViewById(R.id.gridPlayerSkin);
		assertEquals(6, skins.getAdapter().getCount());
		// third holds the path of grid item 4, the skin clicked next, which must become the saved
		// skin path.
		String third = ((File) skins.getAdapter().getItem(4)).getPath();
		skins.performItemClick(null, 4, 4);
		Start.settle();
		assertEquals(third, Constant.getSkinPathToPref(activity));
		// Pixel (5, 5) of the file is compared with the centre of each view showing the skin, so
		// the check holds only where the image has one colour at both points.
		int chosen = BitmapFactory.decodeStream(new FileInputStream(third)).getPixel(5, 5);
		assertEquals(chosen, middle((ImageView) activity.findViewById(R.id.skinPlayerSkin)));

		nav(R.id.nav_songs);
		assertEquals(chosen, middle((ImageView) page(2).getView().findViewById(R.id.allMusicPlayerSkin)));

		nav(R.id.nav_artist);
		assertEquals(chosen, middle((ImageView) page(0).getView().findViewById(R.id.artistPlayerSkin)));
	}

	@Test
	public void drawerItemsShowPagesAndOpenLinks() throws Exception {
		launch();
		nav(R.id.nav_folder);
		assertEquals("Folder", activity.getTitle().toString());
		nav(R.id.nav_setting);
		nav(R.id.nav_albums);
		// Albums hides the detail container that Settings had shown.
		assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
		assertEquals("Album", activity.getTitle().toString());
		// Each store entry starts a VIEW intent, read from the application's started activities.
		nav(R.id.nav_more_app);
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://search?q=examplestudio", link.getDataString());
		nav(R.id.nav_rateus);
		assertEquals("market://details?id=com.quaneto.musicplayer", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitStopsPlaybackAndCloses() throws Exception {
		launch();
		tap(list(page(2), R.id.lstAllSongList), 0);
		play(200);
		nav(R.id.nav_exit);
		services();
		assertEquals(null, StreamService.stream);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesTheDrawerThenTheDetailScreenThenMovesTheTaskBack() throws Exception {
		launch();
		nav(R.id.nav_setting);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		Start.settle();
		activity.onBackPressed();
		// 60 frames of 16 ms, about 1 s, with computeScroll each frame so the drawer's close
		// animation runs to its end.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertEquals(false, drawer.isDrawerOpen(GravityCompat.START));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
		// The second back hides the detail container and restores the Songs title; the third moves
		// the task back instead of finishing.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
		assertEquals("Songs", activity.getTitle().toString());
		activity.onBackPressed();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
