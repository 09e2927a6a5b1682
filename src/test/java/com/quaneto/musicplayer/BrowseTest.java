/*
 * Checks browsing on the harness's songs: the songs, artists, albums and folders pages, the detail
 * screens they open, and which song a tap plays. rows turns each adapter item into a short string
 * by its model type, so a whole list compares as one List. The search test drives both the toolbar
 * SearchView and a detail screen's own search box.
 */
package com.quaneto.musicplayer;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quaneto.musicplayer.fragments.AllMusicFragment;
import com.quaneto.musicplayer.fragments.FolderMusicFragment;
import com.quaneto.musicplayer.models.AlbumsModel;
import com.quaneto.musicplayer.models.ArtistsModel;
import com.quaneto.musicplayer.models.FolderModel;
import com.quaneto.musicplayer.models.PlaylistModel;
import com.quaneto.musicplayer.models.SongModel;
import com.quaneto.musicplayer.service.StreamService;
import com.quaneto.musicplayer.utils.Constant;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppHarness {

	/**
	 * Songs give name/artist, artists give name/album count, albums give name/artist/song count
	 * and playlists give their name. Any other item is taken to be a FolderModel and gives path
	 * plus name.
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SongModel)
				rows.add(((SongModel) item).getSongName() + "/" + ((SongModel) item).getSongArtistName());
			else if (item instanceof ArtistsModel)
				rows.add(((ArtistsModel) item).getArtistName() + "/" + ((ArtistsModel) item).getNoOFAlbums());
			else if (item instanceof AlbumsModel)
				rows.add(((AlbumsModel) item).getAlbumName() + "/" + ((AlbumsModel) item).getAlbumArtist()
						+ "/" + ((AlbumsModel) item).getNoOfSongs());
			else if (item instanceof PlaylistModel)
				rows.add(((PlaylistModel) item).getPlaylistName());
			else
				rows.add(((FolderModel) item).getRootFolderPath() + ((FolderModel) item).getRootFolderName());
		}
		return rows;
	}

	@Test
	public void songsPageListsTheMusicOfBothVolumesAndATapPlaysFromIt() throws Exception {
		// Adds a ringtone on the internal volume marked as not music. The five-row expectation
		// below checks that it is left out.
		ContentValues ringtone = new ContentValues();
		ringtone.put(MediaStore.Audio.Media.DATA, "/system/media/audio/ringtones/Ring.ogg");
		ringtone.put(MediaStore.Audio.Media.ARTIST, "Android");
		ringtone.put(MediaStore.Audio.Media.ALBUM, "Ringtones");
		ringtone.put(MediaStore.Audio.Media.IS_MUSIC, 0);
		app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ringtone);
		launch();
		ListView songs = list(page(2), R.id.lstAllSongList);
		// The expected order lists the four /sdcard songs by title, then the song from the
		// internal volume.
		assertEquals(List.of("Blue Morning/Ada Quill", "Highway Song/The Rovers", "Lighthouse/Ada Quill",
				"Night Drive/The Rovers", "Evening Bell/Ada Quill"), rows(songs));

		// Row 1 is Highway Song. The tap is expected to load all five rows as the play list with
		// index 1 current and start StreamService with ACTION_NEXT.
		tap(songs, 1);
		assertEquals(5, Constant.PLAY_LIST.size());
		assertEquals(1, Constant.CURRENTPLAY);
		assertEquals(StreamService.ACTION_NEXT, shadowOf(app).getNextStartedService().getStringExtra("cmd"));
		assertEquals("/sdcard/Music/Highway Song.mp3", StreamService.sItem.getSongUrl());
	}

	@Test
	public void artistOpensItsAlbumsAndAnAlbumItsSongs() throws Exception {
		launch();
		ListView artists = list(page(0), R.id.lstArtistList);
		// Ada Quill is expected twice, once per album row, with The Rovers between them, so row 1
		// is The Rovers.
		assertEquals(List.of("Ada Quill/1", "The Rovers/1", "Ada Quill/1"), rows(artists));
		tap(artists, 1);
		ListView albums = list(detail(), R.id.lstAlbumsList);
		assertEquals(List.of("Open Road/The Rovers/2"), rows(albums));

		tap(albums, 0);
		assertTrue(detail() instanceof AllMusicFragment);
		assertEquals("Album Songs", activity.getTitle().toString());
		ListView songs = list(detail(), R.id.lstAllSongList);
		assertEquals(List.of("Highway Song/The Rovers", "Night Drive/The Rovers"), rows(songs));
		// Row 1 of Open Road is Night Drive, which the tap should play.
		tap(songs, 1);
		assertEquals("/sdcard/Music/Night Drive.mp3", StreamService.sItem.getSongUrl());
	}

	@Test
	public void albumsPageOpensAnAlbumsSongs() throws Exception {
		launch();
		ListView albums = list(page(1), R.id.lstAlbumsList);
		// Row 1 is Quiet Hours; its two songs are expected in title order.
		assertEquals(List.of("Open Road/The Rovers/2", "Quiet Hours/Ada Quill/2", "Chimes/Ada Quill/1"), rows(albums));
		tap(albums, 1);
		assertEquals("Album Songs", activity.getTitle().toString());
		assertEquals(List.of("Blue Morning/Ada Quill", "Lighthouse/Ada Quill"), rows(list(detail(), R.id.lstAllSongList)));
	}

	@Test
	public void foldersPageOpensTheSongsOfAFolder() throws Exception {
		// This song is the only one in /storage/card/Music, which sorts to row 1 among the
		// folders.
		Start.addSong("/storage/card/Music/Far Away.mp3", "Ada Quill", "Far", 180000);
		launch();
		ListView folders = list(page(3), R.id.lstFolderList);
		assertEquals(List.of("/sdcard/Music", "/storage/card/Music", "/system/media/audio"), rows(folders));
		tap(folders, 1);
		assertTrue(detail() instanceof FolderMusicFragment);
		assertEquals("Folder Songs", activity.getTitle().toString());
		ListView songs = list(detail(), R.id.lstAllSongList);
		assertEquals(List.of("Far Away/Ada Quill"), rows(songs));
		tap(songs, 0);
		assertEquals("/storage/card/Music/Far Away.mp3", StreamService.sItem.getSongUrl());
	}

	@Test
	public void searchFiltersThePageOrTheDetailScreenOnShow() throws Exception {
		launch();
		MenuItem searchItem = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
		searchItem.expandActionView();
		SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
		page(1);
		page(0);
		ListView songs = list(page(2), R.id.lstAllSongList);
		// "night" narrows the songs page to Night Drive, and row 0 of the filtered list plays that
		// song.
		search.setQuery("night", false);
		assertEquals(List.of("Night Drive/The Rovers"), rows(songs));
		tap(songs, 0);
		assertEquals("/sdcard/Music/Night Drive.mp3", StreamService.sItem.getSongUrl());
		// An empty query brings back all five songs.
		search.setQuery("", false);
		assertEquals(5, songs.getAdapter().getCount());
		searchItem.collapseActionView();

		tap(list(page(1), R.id.lstAlbumsList), 0);
		ListView albumSongs = list(detail(), R.id.lstAllSongList);
		EditText box = (EditText) detail().getView().findViewById(R.id.edtAllMusicSearch);
		// imgSearch shows the detail screen's own box; typing "high" narrows the two album songs
		// to Highway Song. A second click hides the box, empties it and brings both songs back.
		click(R.id.imgSearch);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setText("high");
		assertEquals(List.of("Highway Song/The Rovers"), rows(albumSongs));
		click(R.id.imgSearch);
		assertEquals(View.GONE, box.getVisibility());
		assertEquals("", box.getText().toString());
		assertEquals(2, albumSongs.getAdapter().getCount());
		// Once the toolbar search is open again, its query filters the detail screen that is
		// showing.
		searchItem.expandActionView();
		search.setQuery("drive", false);
		assertEquals(List.of("Night Drive/The Rovers"), rows(albumSongs));
	}
}
