/*
 * Checks what a first launch sets up: five pager pages with Songs current, ten drawer entries, and
 * six skin images copied to SKIN_BG_PATH with one.png saved as the skin. It also checks that
 * launch works when that path cannot be listed.
 */
package com.quaneto.musicplayer;

import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.quaneto.musicplayer.utils.Constant;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class StartTest extends AppHarness {

	@Test
	public void startOpensTheSongsPageAndCopiesTheSkins() throws Exception {
		launch();
		assertEquals("Songs", activity.getTitle().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPager);
		PagerAdapter pages = pager.getAdapter();
		String[] titles = new String[pages.getCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = pages.getPageTitle(i).toString();
		assertArrayEquals(new String[]{"Artist", "Album", "Songs", "Folder", "Playlist"}, titles);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(10, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());

		String[] skins = new File(Constant.SKIN_BG_PATH).list();
		Arrays.sort(skins);
		assertArrayEquals(new String[]{"five.png", "four.png", "one.png", "six.png", "three.png", "two.png"}, skins);
		assertEquals(Constant.SKIN_BG_PATH + "one.png", Constant.getSkinPathToPref(activity));
	}

	@Test
	public void aSkinFolderThatCannotBeListedStillStarts() throws Exception {
		// A plain file at the skin path makes File.list return null, which launch must survive.
		new File(Constant.SKIN_BG_PATH).createNewFile();
		launch();
		assertEquals("Songs", activity.getTitle().toString());
	}
}
