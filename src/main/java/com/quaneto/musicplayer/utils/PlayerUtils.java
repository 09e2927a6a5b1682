/*
 * Static helpers over the MediaStore audio provider that look up, create, rename and delete
 * playlists, add songs to them, and read songs, artists, albums, playlists and playlist members
 * into model lists. The song, artist and album readers query the external volume only when
 * Constant.isSDAvailable reports mounted storage, then query the internal volume. External rows
 * are appended before internal ones, each group sorted on its own. Playlist writes are keyed by
 * the numeric playlist id from getPlaylistId or getPlaylist. New members get play orders above the
 * current highest one.
 */
package com.quaneto.musicplayer.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.quaneto.musicplayer.models.AlbumsModel;
import com.quaneto.musicplayer.models.ArtistsModel;
import com.quaneto.musicplayer.models.PlaylistModel;
import com.quaneto.musicplayer.models.SongModel;

import java.util.ArrayList;

public class PlayerUtils {

	/**
	 * return playList id from play list table
	 * **/
	public static int getPlaylistId(Context context, String name) {
		String[] cols = new String[] { MediaStore.Audio.Playlists._ID,
				MediaStore.Audio.Playlists.NAME };
		// Single quotes are doubled so a name like Rock'n becomes 'Rock''n' inside the SQL
		// literal.
		String criteria = MediaStore.Audio.Playlists.NAME + "= '"
				+ name.replace("'", "''") + "'";
		CursorLoader loader = new CursorLoader(context,
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols,
				criteria, null, null);
		// loadInBackground runs the query on the calling thread. With no match the result stays
		// -1, the value writePlaylist tests for. If several playlists share the name, the first
		// row returned is used, and the query gives no sort order.
		Cursor testCursor = loader.loadInBackground();
		int playlistId = -1;
		if (testCursor.moveToFirst()) {
			// Column 0 is _ID, the first entry of the projection.
			playlistId = testCursor.getInt(0);
		}
		testCursor.close();
		return playlistId;
	}

	/**
	 * It will delete playlist from the audios table
	 * **/
	public static boolean deletePlaylist(Context context, int playlistId)
			throws Exception {

		ContentResolver resolver = context.getContentResolver();
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
				playlistId);
		// Member rows are removed first. The returned result reflects only whether the playlist
		// row itself was deleted.
		resolver.delete(uri, null, null);
		String where = MediaStore.Audio.Playlists._ID + "=" + playlistId;
		int row = resolver.delete(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, null);
		if (row > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Rename to playlist from the playlist table
	 * **/
	public static String renamePlaylist(Context ctx, int id, String newname)
			throws Exception {
		ContentResolver cr = ctx.getContentResolver();
		ContentValues cv = new ContentValues(1);
		cv.put(MediaStore.Audio.Playlists.NAME, newname);
		int cou = cr.update(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				cv,
				MediaStore.Audio.Playlists._ID + "=" + id,
				null);
		// A zero update count means no playlist has this id, and null is returned. Otherwise the
		// name passed in is returned.
		if (cou <= 0) {
			return null;
		} else {
			return newname;
		}
	}

	// Add the localSongs to playlist
	public static void writePlaylist(Context context, String playlist,
			ArrayList<String> ids) {
		ContentResolver res = context.getContentResolver();
		// The playlist is matched by name. -1 means none exists yet and one is created.
		int id = getPlaylistId(context, playlist);
		Uri uri;
		// A new playlist numbers its members from 1.
		int count = 1;
		if (id == -1) {
			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Audio.Playlists.NAME, playlist);
			// The insert returns the playlist row's URI; the songs below go to its members URI.
			uri = res.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
					values);
			uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
					ContentUris.parseId(uri));
		} else {
			uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
					id);
			// Get the current highest play order in the playlist
			Cursor c = res.query(uri, new String[] { "play_order" }, null,
					null, "play_order DESC ");
			// For an existing playlist the numbering continues after the highest play_order.
			// Members 1 to 5 give 6 for the next one. An empty playlist keeps 1.
			if (c != null) {
				if (c.moveToFirst())
					count = c.getInt(0) + 1;
				c.close();
			}
		}
		Log.d("PLAYLIST ACTIVITY", String.format("Writing playlist %s", uri));
		// With null ids the playlist is still created if it was missing, but no members are
		// written.
		if (ids != null) {
			int size = ids.size();
			ContentValues[] values = new ContentValues[size];
			ContentProviderClient client = res.acquireContentProviderClient(uri);
			for (int i = 0; i < size; i++) {
				values[i] = new ContentValues();
				values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID,
						ids.get(i));
				// Orders follow the list order, so ids [a, b] after a highest order of 5 get 6 and
				// 7.
				values[i].put(
						MediaStore.Audio.Playlists.Members.PLAY_ORDER,
						count++);
				// Each member is inserted on its own through the resolver.
				res.insert(uri, values[i]);
			}
			client.release();
		}
	}

	// Return All Songs List

	public static ArrayList<SongModel> getAllSongList(Context ctx, int albumsid)
			throws Exception {
		ArrayList<SongModel> songList = new ArrayList<SongModel>();
		try {
			String[] STAR = { "_id", "album_id", "album", "artist",
					"_display_name", MediaStore.Audio.Media.DATA };
			// Only rows flagged as music are kept. With an album id the filter is narrowed by a
			// bound argument.
			String SELECTION = "is_music != 0";

			String[] SELECTIONARGS = null;
			if (albumsid != -1) { // -1 means all songs
				SELECTION = SELECTION + " AND album_id=?";
				SELECTIONARGS = new String[] { String.valueOf(albumsid) };
			}
			final String SORT = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";
			// External songs are read only when storage is mounted. The internal volume below is
			// read in every case.
			if (Constant.isSDAvailable()) {
				System.out.println("Sd Card is available");

				Cursor cur = ctx
						.getContentResolver()
						.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								STAR, SELECTION, SELECTIONARGS, SORT);
				System.out.println("Songs List " + cur.getCount()
						+ "External Storage");
				while (cur.moveToNext()) {
					String songName = cur.getString(cur
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
					long songId = cur.getLong(cur
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					System.out.println(songId);
					long albumeId = cur.getLong(cur
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
					System.out.println("Albums Id External ..." + albumeId);
					String artistName = cur.getString(cur
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					String songUri = cur
							.getString(cur
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

					Uri sArtworkUri = Uri
							.parse("content://media/external/audio/albumart");
					Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
							albumeId);
					// The extension is stripped from the last dot: "a.b.mp3" becomes "a.b". A name
					// whose only dot is its first character, like ".song", is kept whole because
					// the test is > 0.
					int lastPeriodPos = songName.lastIndexOf('.');
					if (lastPeriodPos > 0)
						songName = songName.substring(0, lastPeriodPos);
					// The 64-bit media id is narrowed to int for the model.
					SongModel audioListModel = new SongModel((int) songId,
							songName, artistName, songUri,
							albumArtUri.toString(), false); // false for
															// Selection
					songList.add(audioListModel);

				}
				cur.close();

			} else {
				System.out.println("Sd card is not available");
			}

			// Internal songs are appended after the external ones, so the list is not sorted as a
			// whole.
			Cursor cur = ctx.getContentResolver()
					.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, STAR,
							SELECTION, SELECTIONARGS, SORT);
			System.out.println("Songs List " + cur.getCount()
					+ "External Storage");
			while (cur.moveToNext()) {
				String songName = cur.getString(cur
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
				long songId = cur.getLong(cur
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				System.out.println(songId);
				long albumeId = cur.getLong(cur
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
				System.out.println("Albums Id internal ..." + albumeId);
				String artistName = cur.getString(cur
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				String songUri = cur.getString(cur
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

				Uri sArtworkUri = Uri
						.parse("content://media/internal/audio/albumart");
				Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
						albumeId);
				int lastPeriodPos = songName.lastIndexOf('.');
				if (lastPeriodPos > 0)
					songName = songName.substring(0, lastPeriodPos);
				SongModel audioListModel = new SongModel((int) songId,
						songName, artistName, songUri, albumArtUri.toString(),
						false); // false for Selection
				songList.add(audioListModel);

			}
			cur.close();
		} catch (Exception ex) {

		}

		// Any exception caught above, including a null cursor, ends the scan, and the songs
		// collected until then are returned.
		return songList;
	}

	// Return Artist List
	public static ArrayList<ArtistsModel> getArtistList(Context ctx)
			throws Exception {
		ArrayList<ArtistsModel> artistList = new ArrayList<ArtistsModel>();
		try {
			try {
				String[] STAR = { "_id", "artist", "number_of_albums" };
				String SELECTION = null;
				String[] SELECTIONARGS = null;
				String SORT = MediaStore.Audio.Artists.ARTIST + " ASC";
				if (Constant.isSDAvailable()) {
					Cursor cur = ctx
							.getContentResolver()
							.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
									STAR, SELECTION, SELECTIONARGS, SORT);
					System.out.println("Artist List " + cur.getCount());
					while (cur.moveToNext()) {
						String artistName = cur
								.getString(cur
										.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
						long artistId = cur
								.getLong(cur
										.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
						// The bare album-art base URI is used with no id appended, so every
						// external artist gets the same art string.
						Uri artistArt = Uri
								.parse("content://media/external/audio/albumart");
						int noOfAlbums = cur
								.getInt(cur
										.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));

						ArtistsModel artistsModel = new ArtistsModel(
								(int) artistId, artistName, noOfAlbums,
								artistArt.toString());
						artistList.add(artistsModel);
					}
					cur.close();
				} else {
					System.out.println("Sd card is not available");
				}

				// Internal artists follow the external ones with the same projection and sort.
				Cursor cur = ctx
						.getContentResolver()
						.query(MediaStore.Audio.Artists.INTERNAL_CONTENT_URI,
								STAR, SELECTION, SELECTIONARGS, SORT);
				System.out.println("Artist List " + cur.getCount());
				while (cur.moveToNext()) {
					String artistName = cur
							.getString(cur
									.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
					long artistId = cur.getLong(cur
							.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
					Uri artistArt = Uri
							.parse("content://media/internal/audio/albumart");
					int noOfAlbums = cur
							.getInt(cur
									.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));

					ArtistsModel artistsModel = new ArtistsModel(
							(int) artistId, artistName, noOfAlbums,
							artistArt.toString());
					artistList.add(artistsModel);
				}
				cur.close();

			} catch (Exception ex) {
				// On failure the trace is printed and the artists gathered so far are returned.
				ex.printStackTrace();
			}
		} catch (Throwable t) {
		}
		return artistList;
	}

	// Return All AlbumsList
	public static ArrayList<AlbumsModel> getAlbumsList(Context ctx, int artistID)
			throws Exception {
		ArrayList<AlbumsModel> albumsList = new ArrayList<AlbumsModel>();
		try {
			try {
				String[] STAR = { "_id", "album", "artist", "album_art",
						"numsongs" };
				String SELECTION = null;
				String[] SELECTIONARGS = null;
				String SORT = MediaStore.Audio.Albums.ALBUM + " ASC";
				// -1 lists all albums. Any other value keeps only albums whose artist_id equals
				// it.
				if (artistID != -1) {
					SELECTION = "artist_id=?";
					SELECTIONARGS = new String[] { String.valueOf(artistID) };
				}
				if (Constant.isSDAvailable()) {
					Cursor cur = ctx
							.getContentResolver()
							.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
									STAR, SELECTION, SELECTIONARGS, SORT);
					System.out.println("Albume List " + cur.getCount());
					while (cur.moveToNext()) {
						String albumeName = cur
								.getString(cur
										.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
						long albumeId = cur
								.getLong(cur
										.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
						String albumeArtist = cur
								.getString(cur
										.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
						int noOfSong = cur
								.getInt(cur
										.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));

						Uri sArtworkUri = Uri
								.parse("content://media/external/audio/albumart");
						// The art URI is the album-art base with this album's id appended.
						Uri albumArtUri = ContentUris.withAppendedId(
								sArtworkUri, albumeId);

						System.out.println("Albums Id " + albumeId
								+ " Albums Name " + albumeName);
						AlbumsModel albumsModel = new AlbumsModel(
								(int) albumeId, albumeName, albumeArtist,
								albumArtUri.toString(), noOfSong);
						albumsList.add(albumsModel);
					}
					cur.close();
				} else {
					System.out.println("Sd card is not available");
				}

				// Internal albums are appended after external ones, each group sorted by album
				// name.
				Cursor cur = ctx
						.getContentResolver()
						.query(MediaStore.Audio.Albums.INTERNAL_CONTENT_URI,
								STAR, SELECTION, SELECTIONARGS, SORT);
				System.out.println("Albume List " + cur.getCount());
				while (cur.moveToNext()) {
					String albumeName = cur
							.getString(cur
									.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
					long albumeId = cur.getLong(cur
							.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
					String albumeArtist = cur
							.getString(cur
									.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
					int noOfSong = cur
							.getInt(cur
									.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));

					Uri sArtworkUri = Uri
							.parse("content://media/internal/audio/albumart");
					Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
							albumeId);

					System.out.println("Albums Id " + albumeId
							+ " Albums Name " + albumeName);
					AlbumsModel albumsModel = new AlbumsModel((int) albumeId,
							albumeName, albumeArtist, albumArtUri.toString(),
							noOfSong);
					albumsList.add(albumsModel);
				}
				cur.close();

			} catch (Exception ex) {
				// On failure the trace is printed and the albums gathered so far are returned.
				ex.printStackTrace();
			}
		} catch (Throwable t) {
		}
		return albumsList;
	}

	/**
	 * Return All Playlist Names
	 * **/

	public static ArrayList<PlaylistModel> getPlaylist(Context ctx)
			throws Exception {
		ArrayList<PlaylistModel> playlist = new ArrayList<PlaylistModel>();
		try {
			try {

				String[] projection = new String[] { MediaStore.Audio.Playlists._ID,
						MediaStore.Audio.Playlists.NAME };
				// Only the external volume is read, with no selection or sort order.
				Cursor cursor = ctx.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
						projection,
						null,
						null,
						null);
				System.out.println("Count Play list "
						+ cursor.getCount()+"................");

				while (cursor.moveToNext()) {
					String playlistName = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
					long playlistID = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));

					// The numeric id is stored as a string, so callers parse it back before
					// passing it to the id-based playlist methods.
					PlaylistModel playlistModel = new PlaylistModel(
							String.valueOf(playlistID), playlistName, 0);
					playlist.add(playlistModel);
				}
				cursor.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Throwable t) {
		}

		return playlist;
	}

	// Get Songs from PLayList
	public static ArrayList<SongModel> getPlaylistSongs(Context context,
			long playlistId) throws Exception {
		ArrayList<SongModel> listSongs = null;
		// -1 returns an empty list without querying. Other ids are queried directly, and
		// exceptions reach the caller, unlike the catch-all list readers.
		if (playlistId == -1) {
			listSongs = new ArrayList<SongModel>();
		} else {
			listSongs = new ArrayList<SongModel>();
			String[] STAR = { MediaStore.Audio.Playlists.Members.AUDIO_ID, "album_id", "album", "artist",
					"_display_name", MediaStore.Audio.Media.DATA };

			// Columns are read by their audio media names from the members table, whose _id is the
			// member row's own id: the song's id is its audio_id.
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Playlists.Members.getContentUri(
							"external", playlistId), STAR, null, null,
					MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);

			System.out.println("Songs List " + cursor.getCount()
					+ "External Storage");
			while (cursor.moveToNext()) {
				String songName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
				// The song id comes from AUDIO_ID, so it matches the ids returned by
				// getAllSongList.
				long songId = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
				System.out.println(songId);
				long albumeId = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

				String artistName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				String songUri = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

				Uri sArtworkUri = Uri
						.parse("content://media/external/audio/albumart");
				// Art is always built on the external album-art base, matching the external
				// members URI queried above.
				Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
						albumeId);
				System.out.println("Album Art Uri" + albumArtUri);

				// The same extension stripping as getAllSongList: "track.mp3" becomes "track".
				int lastPeriodPos = songName.lastIndexOf('.');
				if (lastPeriodPos > 0)
					songName = songName.substring(0, lastPeriodPos);
				SongModel audioListModel = new SongModel((int) songId,
						songName, artistName, songUri, albumArtUri.toString(),
						false); // false for Selection
				listSongs.add(audioListModel);

			}
			cursor.close();

		}
		return listSongs;
	}

	/**
	 * To Add Songs inside PlayList
	 */
	public static void addToPlaylist(Context context, int playlistId, String id) throws Exception {

		ContentResolver res = context.getContentResolver();
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		// The highest existing play_order is read first so the new member goes after it.
		Cursor c = res.query(uri, new String[] { "play_order" }, null,null,
						 "play_order DESC ");
		// Unlike writePlaylist, an empty playlist starts at 0 here, so its first song gets order
		// 0.
		int count = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				count = c.getInt(0) + 1;
			}
			c.close();
		}
		ContentValues value = new ContentValues();
		value.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
		// The member gets the highest order plus one. A highest order of 4 gives 5. The
		// post-increment has no later use.
		value.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,count++);
		res.insert(uri, value);
	}

}
