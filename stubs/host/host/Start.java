// The host's part of starting the program, which Robolectric stands in for: it mounts external
// storage, registers the media library stand-in, adds the songs of a catalogue file (one a line:
// path, artist, album, duration in ms, tab-separated), tells Robolectric's MediaPlayer their
// durations and builds PlayerMainActivity as the system would. Run it with
// mvn test -Dtest=Start -Dsongs=FILE; it prints what the main screen shows and writes a screenshot.
package host;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.quaneto.musicplayer.R;
import com.quaneto.musicplayer.activities.PlayerMainActivity;
import com.quaneto.musicplayer.models.SongModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Start {

	/** The device: storage mounted, the media library registered, background work run in turn. */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
		// Background tasks run at once on the calling thread here, where on a device AsyncTask
		// runs doInBackground on a worker thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Adds one song to the media library, as the device's media scanner would. */
	public static void addSong(String path, String artist, String album, int durationMs) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, path);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		// Every song is marked as music and given the duration passed in, where the device's media
		// scanner derives both from the file.
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		values.put(MediaStore.Audio.Media.DURATION, durationMs);
		RuntimeEnvironment.getApplication().getContentResolver().insert(path.startsWith("/system/")
				? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
	}

	/** Lets half a second pass, so that the main thread runs what other threads hand to it. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	@Test
	public void start() throws Exception {
		device();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("songs")))) {
			String[] song = line.split("\t");
			if (song.length == 4)
				addSong(song[0], song[1], song[2], Integer.parseInt(song[3].trim()));
		}
		PlayerMainActivity activity = Robolectric.buildActivity(PlayerMainActivity.class).setup().get();
		settle();

		System.out.println("Title: " + activity.getTitle());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPager);
		StringBuilder pages = new StringBuilder("Pages:");
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			pages.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i))
					.append(i == pager.getCurrentItem() ? "]" : "");
		System.out.println(pages);
		ListView songs = (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vpPager + ":2").getView().findViewById(R.id.lstAllSongList);
		System.out.println("Songs page:");
		for (int i = 0; i < songs.getAdapter().getCount(); i++) {
			SongModel song = (SongModel) songs.getAdapter().getItem(i);
			System.out.println("  " + song.getSongName() + " - " + song.getSongArtistName());
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("screenshot", "target/start.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}
}
