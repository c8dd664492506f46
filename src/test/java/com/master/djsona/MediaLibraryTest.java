/*
 * Builds a small tree of tagged WAV files under a temporary Music folder, runs the scanner's
 * folder walk and scanMedia against a fresh MediaDatabase, and checks the rows that the library
 * lists query. setUp rewires DiscDjHelper's static context, prefs and database helper before each
 * test and resets lastScanTime to 0, so the first scan of a test is a first import. strings and
 * idOf are small query helpers that bind every argument as a string. The tests cover a first scan,
 * a rescan of changed and deleted files, and saving a playlist.
 */
package com.master.djsona;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The music library: a folder scan into MediaDatabase, the queries the lists run, playlists. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	SQLiteDatabase db;
	File root;

	@BeforeClass public static void loadTagReader() throws IOException {
		// TagEditor's natives (stubs/native). A copy under its own name binds them to this test's
		// class loader even when another loader of the same JVM holds the library.
		for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
			// mapLibraryName turns the base name into the platform's file name, such as libndk1.so
			// on Linux; the first matching directory wins.
			File lib = new File(dir, System.mapLibraryName("ndk1"));
			if (!lib.exists()) continue;
			File copy = File.createTempFile("ndk1", ".so");
			copy.deleteOnExit();
			Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.load(copy.getAbsolutePath());
			return;
		}
		// Reached only when no directory on the path holds the library, which fails the tests of
		// this class.
		fail("libndk1 not on java.library.path");
	}

	@Before public void setUp() throws IOException {
		Context c = RuntimeEnvironment.getApplication();
		DiscDjHelper.appContext = c;
		DiscDjHelper.prefs = c.getSharedPreferences(DiscDjHelper.PREFS_NAME, 0);
		DiscDjHelper.databaseHelper = new MediaDatabase(c);
		DiscDjHelper.lastScanTime = 0;
		db = DiscDjHelper.databaseHelper.getDatabase(true);
		// Three playable tracks go in A and B. B's text file and folder C, which holds a .nomedia
		// marker, are expected to stay out of the library, as the counts below show.
		root = tmp.newFolder("Music");
		wav(new File(tmp.newFolder("Music", "A"), "one.wav"), "One", "X", "Alpha");
		wav(new File(root, "A/two.wav"), "Two", "X", "Alpha");
		wav(new File(tmp.newFolder("Music", "B"), "three.wav"), "Three", "Y", "Beta");
		Files.write(new File(root, "B/notes.txt").toPath(), new byte[] {1});
		new File(root, "C").mkdir();
		new File(root, "C/.nomedia").createNewFile();
		wav(new File(root, "C/hidden.wav"), "Hidden", "Z", "Gone");
	}

	/** A 16-bit stereo WAV of 0.1 s silence with a RIFF INFO tag of title, artist and album. */
	static void wav(File f, String title, String artist, String album) throws IOException {
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write("INFO".getBytes());
		String[][] tags = { { "INAM", title }, { "IART", artist }, { "IPRD", album } };
		for (String[] t : tags) {
			// Each value is NUL-terminated ASCII. The size field counts those bytes, and an odd
			// size gets one zero pad byte so the next subchunk starts on an even offset; for
			// example, "Hidden" gives size 7 plus a pad.
			byte[] v = (t[1] + "\0").getBytes(StandardCharsets.US_ASCII);
			info.write(t[0].getBytes());
			info.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v.length).array());
			info.write(v);
			if (v.length % 2 == 1) info.write(0);
		}
		byte[] list = info.toByteArray();
		// 4410 frames of 4 bytes (two 16-bit channels) is 0.1 s at 44100 Hz; the buffer is
		// zero-filled, so the data is silence.
		int data = 4410 * 4;
		// 44 covers the RIFF header, the 16-byte fmt chunk and the data header, and 8 more covers
		// the LIST header; the RIFF size excludes its own 8 header bytes.
		ByteBuffer b = ByteBuffer.allocate(44 + 8 + list.length + data).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16)
				.put("LIST".getBytes()).putInt(list.length).put(list).put("data".getBytes()).putInt(data);
		Files.write(f.toPath(), b.array());
	}

	/** Walks the folder as the scan thread walks a storage root, then scans what it found. */
	int scan() {
		// scanFolder collects files into the scanner's mediaFiles, and scanMedia writes them to
		// the database; the tests check its return value as the count of new albums.
		MediaScanner scanner = new MediaScanner(DiscDjHelper.appContext, DiscDjHelper.databaseHelper);
		MediaScanner.MediaFile r = new MediaScanner.MediaFile(root.getPath());
		r.name = root.getName();
		scanner.scanFolder(r);
		return MediaScanner2.scanMedia(db, scanner.mediaFiles, true);
	}

	List<String> strings(String sql, Object... args) {
		String[] a = new String[args.length];
		// rawQuery binds only strings, so ids and other values are converted first.
		for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
		List<String> out = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, a)) {
			while (c.moveToNext()) out.add(c.getString(0));
		}
		return out;
	}

	int idOf(String table, String column, String name) {
		// Relies on the id column being named after the column plus _id, such as album_id; get(0)
		// throws if no row matches.
		return Integer.parseInt(strings("SELECT " + column + "_id FROM " + table + " WHERE " + column + "=?", name).get(0));
	}

	@Test public void scanFillsTheLibraryAndListsQueryIt() {
		assertEquals("new albums", 2, scan());
		assertEquals(Arrays.asList("One", "Three", "Two"), strings("SELECT title FROM audio ORDER BY title"));
		assertEquals(Arrays.asList("Alpha 2", "Beta 1"), strings("SELECT album||' '||numsongs FROM albums ORDER BY album"));
		assertEquals(Arrays.asList("X 2", "Y 1"), strings("SELECT artist||' '||numsongs FROM artists ORDER BY artist"));
		assertEquals(Arrays.asList("A 2", "B 1"), strings("SELECT folder||' '||numsongs FROM folders ORDER BY folder"));
		// The lists select tracks by the id of the album, artist or folder row.
		assertEquals(Arrays.asList("One", "Two"), strings("SELECT title FROM audio WHERE album_id=? ORDER BY title", idOf("albums", "album", "Alpha")));
		assertEquals(Arrays.asList("Three"), strings("SELECT title FROM audio WHERE artist_id=?", idOf("artists", "artist", "Y")));
		assertEquals(Arrays.asList("Three"), strings("SELECT title FROM audio WHERE folder_id=?", idOf("folders", "folder", "B")));
		// The first import deals the tracks to the two decks in turn.
		assertEquals(Arrays.asList("0", "1"), strings("SELECT play_order FROM deck1 ORDER BY play_order"));
		assertEquals(Arrays.asList("0"), strings("SELECT play_order FROM deck2"));
		assertEquals("a second scan finds nothing new", 0, scan());
		assertEquals("3", strings("SELECT count(*) FROM audio").get(0));
	}

	@Test public void rescanFollowsRetaggedAndDeletedFiles() throws IOException {
		scan();
		// A nonzero last scan time makes this scan a rescan rather than a first import, and the
		// storage is reported mounted.
		DiscDjHelper.lastScanTime = 1;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File one = new File(root, "A/one.wav");
		db.execSQL("UPDATE audio SET tempo=124.5, key=5, detect_no=1 WHERE _data=?", new Object[] { one.getPath() }); // as the analyser writes them
		wav(one, "One", "X", "Gamma");
		// Moves the modification time forward so the rescan sees the file as changed.
		one.setLastModified(one.lastModified() + 10000);
		assertTrue(new File(root, "B/three.wav").delete());
		// Gamma is the one new album. Beta and folder B go with the deleted file, and the analysed
		// tempo and key survive the retag.
		assertEquals("new albums", 1, scan());
		assertEquals(Arrays.asList("One", "Two"), strings("SELECT title FROM audio ORDER BY title"));
		assertEquals(Arrays.asList("Alpha 1", "Gamma 1"), strings("SELECT album||' '||numsongs FROM albums ORDER BY album"));
		assertEquals(Arrays.asList("X 2"), strings("SELECT artist||' '||numsongs FROM artists"));
		assertEquals(Arrays.asList("A 2"), strings("SELECT folder||' '||numsongs FROM folders"));
		assertEquals(Arrays.asList("Gamma 124.5 5"), strings("SELECT album||' '||tempo||' '||key FROM audio WHERE _data=?", one.getPath()));
	}

	@Test public void savedPlaylistReadsBackInOrder() {
		assertTrue(DiscDjHelper.createPlaylist("Mix", new ArrayList<>(Arrays.asList(30, 10, 20))));
		assertFalse("an existing name gets the tracks appended", DiscDjHelper.createPlaylist("Mix", new ArrayList<>(Arrays.asList(40))));
		int id = idOf("playlists", "playlist", "Mix");
		assertEquals(Arrays.asList("30", "10", "20", "40"), strings("SELECT audio_id FROM playlists_map WHERE playlist_id=? ORDER BY play_order", id));
		assertEquals(Arrays.asList("-1"), strings("SELECT insert_count FROM playlists WHERE playlist_id=?", id));
	}
}
