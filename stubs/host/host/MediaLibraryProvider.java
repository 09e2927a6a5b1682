// Stand-in for the device's media library (the system's MediaStore provider, authority "media"),
// which Robolectric does not carry: songs of the external and internal volumes, the artists and
// albums derived from them, and the playlists with their members, on SQLite.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaLibraryProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Opened with a null name, so the database lives in memory and each provider instance
		// starts empty, whereas the device's media library keeps its rows.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT,"
						+ " _display_name TEXT, artist TEXT, album TEXT, artist_id INTEGER, album_id INTEGER,"
						+ " is_music INTEGER, duration INTEGER)");
				db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, volume, artist,"
						+ " COUNT(DISTINCT album_id) AS number_of_albums FROM audio GROUP BY volume, artist_id");
				db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, volume, album, MIN(artist) AS artist,"
						+ " artist_id, NULL AS album_art, COUNT(*) AS numsongs FROM audio GROUP BY volume, album_id");
				db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
				db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
				db.execSQL("CREATE VIEW members AS SELECT playlist_members._id, playlist_id, audio_id, play_order, volume,"
						+ " _data, _display_name, artist, album, artist_id, album_id, is_music, duration"
						+ " FROM playlist_members JOIN audio ON audio._id = audio_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/**
	 * Table, and the column and value that the uri fixes, of content://media/VOLUME/audio/media,
	 * artists, albums, playlists and playlists/ID/members.
	 */
	private static String[] target(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 5 && path.get(2).equals("playlists") && path.get(4).equals("members"))
			return new String[] { "members", "playlist_id", path.get(3) };
		if (path.size() != 3 || !path.get(1).equals("audio"))
			throw new IllegalArgumentException("Unknown uri " + uri);
		if (path.get(2).equals("playlists"))
			return new String[] { "playlists", null, null };
		String table = path.get(2).equals("media") ? "audio" : path.get(2);
		return new String[] { table, "volume", path.get(0) };
	}

	private static String where(String[] target, String selection) {
		if (target[1] == null)
			return selection;
		return target[1] + "=?" + (selection == null ? "" : " AND (" + selection + ")");
	}

	private static String[] args(String[] target, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		if (target[1] != null)
			args.add(target[2]);
		if (selectionArgs != null)
			args.addAll(Arrays.asList(selectionArgs));
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] target = target(uri);
		return db.query(target[0], projection, where(target, selection), args(target, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] target = target(uri);
		values = new ContentValues(values);
		String table = target[0];
		if (table.equals("members")) {
			table = "playlist_members";
			values.put("playlist_id", target[2]);
		} else if (table.equals("audio")) {
			values.put("volume", target[2]);
			values.put("_display_name", new File(values.getAsString("_data")).getName());
			values.put("artist_id", idOf("artist_id", "artist", values.getAsString("artist")));
			values.put("album_id", idOf("album_id", "album", values.getAsString("album")));
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	/** The id that songs with this artist or album already share, else a new one. */
	private long idOf(String idColumn, String column, String value) {
		Cursor c = db.rawQuery("SELECT IFNULL((SELECT " + idColumn + " FROM audio WHERE " + column
				+ "=?), (SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio))", new String[] { value });
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] target = target(uri);
		return db.update(target[0], values, where(target, selection), args(target, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] target = target(uri);
		String table = target[0].equals("members") ? "playlist_members" : target[0];
		return db.delete(table, where(target, selection), args(target, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Null for every uri in this stub, while the platform's media provider reports a MIME type
		// for the uris it serves.
		return null;
	}
}
