package com.master.djsona;

import static org.junit.Assert.*;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import com.master.djsona.run.AppHost;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The library from a fresh start, as a user opens it: a cover opens its songs, a song's menu queues, details and rings it, and a playlist keeps the order its songs are dragged to */
public class LibraryTest extends AppHost
{
	/** Starts the app with one song in the device's music folder, and opens the Songs tab */
	private void openSongs(File song) throws Exception
	{
		song.getParentFile().mkdirs();
		PlayerTest.sineWav(song, 441, 6, "C");
		launch(AndroidLauncher.class.getName(), null);
		frames(30);
		act("tap:Menu");
		act("wait:1");
		act("tap:Songs");
		act("wait:1");
	}

	private static File music()
	{
		return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC + "/tone.wav");
	}

	/** Opens the song's menu and taps one of its items, scrolling the menu to it */
	private void menu(String song, String item) throws Exception
	{
		act("tap:" + song);
		act("wait:1");
		for (int i = 0; i < 3 && find(item) == null; i++)
			act("drag:250,360,250,200");
		act("tap:" + item);
		act("wait:1");
	}

	@Test
	public void albumCoverOpensItsSongs() throws Exception
	{
		openSongs(music());
		act("tap:Albums");
		act("wait:1");
		act("touch:100,120");
		assertTrue(screenText(), screenText().contains("1 Songs | Play all - Add to queue | Play all | Shuffle all | 1. tone"));
	}

	@Test
	public void playAddToQueueQueuesAndPlaysTheSong() throws Exception
	{
		openSongs(music());
		SQLiteDatabase db = DiscDjHelper.databaseHelper.getDatabase(false);
		long queued = DatabaseUtils.queryNumEntries(db, "deck1") + DatabaseUtils.queryNumEntries(db, "deck2");
		menu("tone", "Play - Add to queue");
		assertEquals(queued + 1, DatabaseUtils.queryNumEntries(db, "deck1") + DatabaseUtils.queryNumEntries(db, "deck2"));
		DiscDjPlayer.Deck playing = DiscDjHelper.player.deckA.player.isPlaying() ? DiscDjHelper.player.deckA : DiscDjHelper.player.deckB;
		assertTrue(playing.player.isPlaying());
		assertEquals("tone", playing.title);
	}

	@Test
	public void detailsShowTheFilesDates() throws Exception
	{
		File song = music();
		openSongs(song);
		menu("tone", "View details");
		assertTrue(screenText(), screenText().contains("Date Modified: " + new Date(song.lastModified())));
	}

	@Test
	public void useAsRingtoneSetsTheSongsOwnUri() throws Exception
	{
		// the device's media store holds the song (it names the file)
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "tone.wav");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		File song;
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { "_data" }, null, null, null))
		{
			c.moveToFirst();
			song = new File(c.getString(0));
		}
		openSongs(song);
		menu(song.getName().replace(".wav", ""), "Use as ringtone");
		// the table that the song's path belongs to (here the internal one: the host's storage is no device volume), with the song's id
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(song.getPath()), ContentUris.parseId(uri)),
			RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void aSongDraggedInAPlaylistStaysWhereDropped() throws Exception
	{
		music().getParentFile().mkdirs();
		for (String name : new String[] { "one", "two" })
			PlayerTest.sineWav(new File(music().getParentFile(), name + ".wav"), 441, 1, "C");
		openSongs(new File(music().getParentFile(), "three.wav"));
		ArrayList<Integer> ids = new ArrayList<>();
		try (Cursor c = DiscDjHelper.databaseHelper.getDatabase(false).rawQuery("SELECT _id FROM audio ORDER BY title", null))
		{
			while (c.moveToNext()) ids.add(c.getInt(0));
		}
		DiscDjHelper.createPlaylist("Mix", ids);
		act("tap:Playlists");
		act("wait:1");
		act("touch:100,120");
		act("wait:1");
		AndroidLauncher launcher = AndroidLauncher.instance;
		for (View dragMode : NowPlayingDragTest.withBitmap(launcher.centerListView.getRootView(), launcher.dragModeBitmap, new ArrayList<View>()))
			act("touch:" + NowPlayingDragTest.center(dragMode));
		// the first song by its handle onto the third row
		act("drag:" + NowPlayingDragTest.handle(launcher.centerListView, 0) + "," + NowPlayingDragTest.center(launcher.centerListView.getChildAt(2)));
		act("back");
		act("wait:1");
		act("touch:100,120");
		act("wait:1");
		assertTrue(screenText(), screenText().contains("1. three | Music - <unknown> | 2. two | Music - <unknown> | 3. one |"));
	}
}
