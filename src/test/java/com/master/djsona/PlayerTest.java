package com.master.djsona;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lannedor.audio.AudioEngine;
import com.master.djsona.run.AppHost;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The player service on the audio engine: a library track played on deck A reaches the speaker.
 * Runs in the app host's sandbox, as the app's start does: the service's native libraries bind to
 * one class loader of the JVM.
 */
public class PlayerTest extends AppHost {
	/** The device's speaker: takes the engine's 16-bit writes at the pace of 44.1 kHz stereo and keeps them. */
	static class Speaker extends AudioTrack {
		final List<short[]> heard = new ArrayList<>();

		Speaker() {
			super(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 8192, MODE_STREAM);
		}

		@Override public int write(short[] data, int offset, int size) {
			synchronized (heard) {
				heard.add(Arrays.copyOfRange(data, offset, offset + size));
			}
			LockSupport.parkNanos(size * 1000000000L / 88200);
			return size;
		}
	}

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app = RuntimeEnvironment.getApplication();
	ServiceController<DiscDjPlayer> service;
	Speaker speaker = new Speaker();

	@Before public void startPlayerWithTrackInLibrary() throws Exception {
		service = Robolectric.buildService(DiscDjPlayer.class).create();
		Field out = AudioEngine.class.getDeclaredField("start");
		out.setAccessible(true);
		out.set(DiscDjPlayer.audioEngine, speaker);
		File music = tmp.newFolder("Music");
		sineWav(new File(music, "tone.wav"), 441, 6, "Eb minor");
		scanIntoLibrary(music);
	}

	/** Scans the folder into the library as a first import, which deals its tracks to the decks' queues. */
	static void scanIntoLibrary(File music) throws Exception {
		DiscDjHelper.lastScanTime = 0;
		MediaScanner scanner = new MediaScanner(RuntimeEnvironment.getApplication(), DiscDjHelper.databaseHelper);
		MediaScanner.MediaFile root = new MediaScanner.MediaFile(music.getPath());
		root.name = music.getName();
		scanner.scanFolder(root);
		MediaScanner2.scanMedia(DiscDjHelper.databaseHelper.getDatabase(true), scanner.mediaFiles, true);
	}

	@After public void stop() {
		service.destroy();
	}

	/** 16-bit stereo WAV: a sine at hz on the left, half of it inverted on the right; an ID3 key tag. */
	static void sineWav(File f, double hz, int seconds, String key) throws IOException {
		byte[] k = key.getBytes();
		int frames = 44100 * seconds, id3 = 21 + k.length + (k.length + 1) % 2;
		ByteBuffer b = ByteBuffer.allocate(52 + id3 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(44 + id3 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16)
				.put("id3 ".getBytes()).putInt(id3).put("ID3".getBytes()).put(new byte[] { 3, 0, 0, 0, 0, 0, (byte) (11 + k.length) })
				.put("TKEY".getBytes()).order(ByteOrder.BIG_ENDIAN).putInt(1 + k.length).putShort((short) 0).put((byte) 0).put(k).order(ByteOrder.LITTLE_ENDIAN);
		b.position(44 + id3).put("data".getBytes()).putInt(frames * 4);
		for (int i = 0; i < frames; i++) {
			short v = (short) Math.round(16384 * Math.sin(2 * Math.PI * hz * i / 44100));
			b.putShort(v).putShort((short) (-v / 2));
		}
		Files.write(f.toPath(), b.array());
	}

	/** Hands the service what the app started, as Android does. */
	void deliverStartedServices() {
		ShadowLooper.idleMainLooper();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) service.withIntent(started).startCommand(0, 1);
	}

	/** What the speaker got over the next `ms` milliseconds, as interleaved samples. */
	short[] listen(long ms) throws InterruptedException {
		synchronized (speaker.heard) {
			speaker.heard.clear();
		}
		Thread.sleep(ms);
		synchronized (speaker.heard) {
			int n = 0;
			for (short[] s : speaker.heard) n += s.length;
			short[] all = new short[n];
			n = 0;
			for (short[] s : speaker.heard) {
				System.arraycopy(s, 0, all, n, s.length);
				n += s.length;
			}
			return all;
		}
	}

	static int peak(short[] s, int channel) {
		int p = 0;
		for (int i = channel; i < s.length; i += 2) p = Math.max(p, Math.abs(s[i]));
		return p;
	}

	/** Frequency of the left channel from its rising zero crossings. */
	static double frequency(short[] s) {
		int first = -1, last = -1, n = 0;
		for (int i = 2; i < s.length; i += 2)
			if (s[i - 2] < 0 && s[i] >= 0) {
				if (first < 0) first = i; else n++;
				last = i;
			}
		return n * 88200.0 / (last - first);
	}

	@Test public void trackPlaysOnDeckAUntilHeadphonesArePulled() throws Exception {
		// A tap on the first row of deck A's queue.
		DiscDjHelper.Actions.sendActionWithValue(DiscDjHelper.Actions.PLAY_ORDER_DECK1, true, 0);
		deliverStartedServices();
		assertTrue("deck A plays", DiscDjHelper.player.deckA.player.isPlaying());
		listen(300);
		short[] heard = listen(300);
		assertTrue("samples reached the speaker", heard.length > 5000);
		assertEquals("left at the track's level", 16384, peak(heard, 0), 1000);
		assertEquals("right at half of it", 8192, peak(heard, 1), 1000);
		assertEquals(441, frequency(heard), 5);

		// Unplugging the headphones pauses the decks.
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		deliverStartedServices();
		assertFalse("paused", DiscDjHelper.player.isPlaying());
		listen(500);
		assertEquals("nothing more is written once paused", 0, listen(200).length);
	}

	@Test public void tempoFaderChangesTheSpeedAndPitch() throws Exception {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).get();
		DiscDjHelper.Actions.sendActionWithValue(DiscDjHelper.Actions.PLAY_ORDER_DECK1, true, 0);
		deliverStartedServices();
		// The desk's tempo fader for deck A.
		assertTrue("taken", launcher.consumeEvent(65, 1.5));
		listen(200);
		double at = DiscDjHelper.player.deckA.player.getSamplePosition();
		short[] fast = listen(300);
		double moved = DiscDjHelper.player.deckA.player.getSamplePosition() - at;
		assertEquals("pitch follows the speed", 661.5, frequency(fast), 8);
		assertEquals("the track runs 1.5 times as fast as the output", 1.5, moved / (fast.length / 88200.0), 0.2);

		// Backwards, the channels stay where they are.
		at = DiscDjHelper.player.deckA.player.getSamplePosition();
		DiscDjHelper.player.deckA.player.setSpeed(-1);
		listen(200);
		short[] back = listen(300);
		assertTrue("the position goes back", DiscDjHelper.player.deckA.player.getSamplePosition() < at - 0.3);
		assertEquals(441, frequency(back), 8);
		assertEquals("left", 16384, peak(back, 0), 1000);
		assertEquals("right", 8192, peak(back, 1), 1000);
	}

	@Test public void aTrackThatPlaysIsCountedOnceALoad() throws Exception {
		// Played from deck A's queue, then stepped back to, which loads it again and plays on.
		String[] starts = { DiscDjHelper.Actions.PLAY_ORDER_DECK1, DiscDjHelper.Actions.PREVIOUS_DECK1 };
		for (int plays = 1; plays <= 2; plays++) {
			long before = System.currentTimeMillis();
			DiscDjHelper.Actions.sendActionWithValue(starts[plays - 1], true, 0);
			deliverStartedServices();
			// A few passes of the player's thread while the deck plays.
			Thread.sleep(1500);
			try (Cursor c = DiscDjHelper.databaseHelper.getDatabase(false).rawQuery("SELECT play_count, last_played FROM audio", null)) {
				assertTrue(c.moveToFirst());
				assertEquals(plays, c.getInt(0));
				assertTrue("last played now, in ms", c.getLong(1) >= before && c.getLong(1) <= System.currentTimeMillis());
			}
		}
	}

	@Test public void keyTagIsStoredAsItsKeyIndex() {
		try (Cursor c = DiscDjHelper.databaseHelper.getDatabase(false).rawQuery("SELECT key FROM audio", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Eb minor", "D#m", DiscDjHelper.KEY_NAMES[c.getInt(0)]);
		}
	}

	@Test public void aRecordingEndedByItsTimeLimitKeepsItsLastBuffer() throws Exception {
		// WAV output, and a limit that the first recorded buffer already passes.
		DiscDjHelper.prefs.edit().putInt("rf", 1).commit();
		int limit = DiscDjHelper.maxRenderTime;
		DiscDjHelper.maxRenderTime = 0;
		try {
			assertTrue(DiscDjPlayer.audioEngine.startRecording());
			int size = 0;
			for (int i = 0; i < 200 && size <= 0; i++) {
				Thread.sleep(25);
				byte[] wav = Files.readAllBytes(new File(DiscDjPlayer.audioEngine.outputPath).toPath());
				int data = new String(wav, "ISO-8859-1").indexOf("data");
				if (data >= 0 && wav.length >= data + 8)
					size = ByteBuffer.wrap(wav, data + 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			}
			assertFalse("the limit ends the recording", DiscDjPlayer.audioEngine.isRecording());
			assertTrue("the buffer that reached the limit is in the file", size > 0);
		} finally {
			DiscDjHelper.maxRenderTime = limit;
		}
	}
}
