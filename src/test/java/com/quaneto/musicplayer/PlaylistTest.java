/*
 * Covers the Playlist page: creating, renaming and deleting playlists through its dialogs, opening
 * one to play from it, and adding songs while skipping those it already holds. Tests seed
 * playlists through PlayerUtils before launch. They read the results back either from PlayerUtils
 * or from the rows the page shows. The last test puts Library in front of the media library so it
 * can check that every cursor handed out was closed.
 */
package com.quaneto.musicplayer;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quaneto.musicplayer.fragments.AddSongToPlaylistFragment;
import com.quaneto.musicplayer.fragments.PlaylistMusicFragment;
import com.quaneto.musicplayer.models.PlaylistModel;
import com.quaneto.musicplayer.models.SongModel;
import com.quaneto.musicplayer.service.StreamService;
import com.quaneto.musicplayer.utils.Constant;
import com.quaneto.musicplayer.utils.PlayerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import host.MediaLibraryProvider;
import host.Start;

import static com.quaneto.musicplayer.BrowseTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

public class PlaylistTest extends AppHarness {

	/**
	 * Names as PlayerUtils reads them from the media library, independent of what the page shows.
	 */
	List<String> playlists() throws Exception {
		List<String> names = new ArrayList<>();
		for (PlaylistModel playlist : PlayerUtils.getPlaylist(app))
			names.add(playlist.getPlaylistName());
		return names;
	}

	ListView playlistPage() throws Exception {
		return list(page(4), R.id.lstPlaylist);
	}

	/** Songs 1 and 3 of the Songs page, Highway Song and Night Drive, in a new playlist "Drive". */
	void driveWithTwoSongs() throws Exception {
		List<SongModel> songs = PlayerUtils.getAllSongList(app, -1);
		PlayerUtils.writePlaylist(app, "Drive", new ArrayList<>(List.of(String.valueOf(songs.get(1).getSongId()),
				String.valueOf(songs.get(3).getSongId()))));
	}

	/** The media library, keeping each cursor that it hands out. */
	public static class Library extends MediaLibraryProvider {
		/**
		 * The provider registered for media before Library replaces it; query and insert are
		 * passed on to it.
		 */
		static ContentProvider device;
		/**
		 * Static, so it is reachable from the test while Robolectric owns the provider instance;
		 * the test clears it before use.
		 */
		static List<Cursor> cursors = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = device.query(uri, projection, selection, selectionArgs, sortOrder);
			cursors.add(cursor);
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return device.insert(uri, values);
		}
	}

	/**
	 * Types the name into the latest dialog's text field and presses its positive button, then
	 * settles so the page reflects the result.
	 */
	void answer(String name) throws Exception {
		AlertDialog dialog = getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle();
	}

	@Test
	public void createAPlaylistByName() throws Exception {
		launch();
		page(4).getView().findViewById(R.id.btnCreatePlaylist).performClick();
		// A name of only spaces must create no playlist.
		answer("  ");
		assertEquals(List.of(), playlists());
		page(4).getView().findViewById(R.id.btnCreatePlaylist).performClick();
		answer("Road Trip");
		assertEquals(List.of("Road Trip"), rows(playlistPage()));
		assertEquals("Playlist", activity.getTitle().toString());
	}

	@Test
	public void renameAPlaylistFromALongPress() throws Exception {
		driveWithTwoSongs();
		launch();
		ListView list = playlistPage();
		// Calls the long-press listener directly for row 0, Drive; item 0 of the menu it opens is
		// rename, and in the next test item 1 is delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(getLatestAlertDialog()).clickOnItem(0);
		answer("Night Ride");
		assertEquals(List.of("Night Ride"), rows(playlistPage()));
	}

	@Test
	public void deleteAPlaylistFromALongPress() throws Exception {
		driveWithTwoSongs();
		PlayerUtils.writePlaylist(app, "Morning", null);
		launch();
		ListView list = playlistPage();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(getLatestAlertDialog()).clickOnItem(1);
		Start.settle();
		assertEquals(List.of("Morning"), rows(playlistPage()));
	}

	@Test
	public void openAPlaylistAndPlayFromIt() throws Exception {
		driveWithTwoSongs();
		launch();
		tap(playlistPage(), 0);
		assertTrue(detail() instanceof PlaylistMusicFragment);
		assertEquals("Playlist Songs", activity.getTitle().toString());
		ListView songs = list(detail(), R.id.lstAllSongList);
		assertEquals(List.of("Highway Song/The Rovers", "Night Drive/The Rovers"), rows(songs));
		// Playing from the playlist makes its two songs the play list, and row 1 plays Night
		// Drive.
		tap(songs, 1);
		play(200);
		assertEquals(2, Constant.PLAY_LIST.size());
		assertEquals("/sdcard/Music/Night Drive.mp3", StreamService.sItem.getSongUrl());
		assertTrue(StreamService.stream.isPlaying());
	}

	@Test
	public void addSongsSkipsThoseAlreadyInThePlaylist() throws Exception {
		PlayerUtils.writePlaylist(app, "Drive", null);
		// Drive starts holding Lighthouse, row 2 of the Songs page.
		PlayerUtils.addToPlaylist(app, PlayerUtils.getPlaylistId(app, "Drive"),
				String.valueOf(PlayerUtils.getAllSongList(app, -1).get(2).getSongId()));
		// Keeps the provider now serving media, then registers Library under the same authority so
		// the app's queries and inserts pass through it.
		Library.device = ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		Library.cursors.clear();
		Robolectric.setupContentProvider(Library.class, "media");
		launch();
		tap(playlistPage(), 0);
		detail().getView().findViewById(R.id.addSongToPlaylist).performClick();
		Start.settle();
		Fragment add = detail();
		assertTrue(add instanceof AddSongToPlaylistFragment);
		ListView all = list(add, R.id.lstAudioSongList);
		assertEquals(5, all.getAdapter().getCount());
		// The final assertion shows rows 0 and 2 are Blue Morning and Lighthouse; only Blue
		// Morning is added, after the Lighthouse already there.
		for (int row : new int[]{0, 2})
			((CheckBox) all.getAdapter().getView(row, null, all).findViewById(R.id.imgAddSongToList)).setChecked(true);
		add.getView().findViewById(R.id.imgDone).performClick();
		Start.settle();
		assertTrue(detail() instanceof PlaylistMusicFragment);
		assertEquals(List.of("Lighthouse/Ada Quill", "Blue Morning/Ada Quill"),
				rows(list(detail(), R.id.lstAllSongList)));
		// Every cursor any query returned during the test must be closed by now.
		for (Cursor cursor : Library.cursors)
			assertTrue(cursor.isClosed());
	}
}
