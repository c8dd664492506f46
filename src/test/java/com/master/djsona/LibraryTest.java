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
import com.master.djsona.run.AppHost;
import java.io.File;
import java.util.Date;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The library from a fresh start, as a user opens it: a cover opens its songs, and a song's menu queues, details and rings it */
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
}
