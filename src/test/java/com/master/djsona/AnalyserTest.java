package com.master.djsona;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.master.djsona.run.AppHost;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Track analysis: a track loaded on a deck is analysed into its library row, and the launcher's
 * stop button stops the analyser. Runs in the app host's sandbox, as the player service needs.
 */
public class AnalyserTest extends AppHost {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app = RuntimeEnvironment.getApplication();
	ServiceController<DiscDjPlayer> service;

	/** 16-bit stereo WAV of the given seconds: a 20 ms 1 kHz click every 0.5 s (120 BPM), the first at 250 ms. */
	static void clickWav(File f, int seconds) throws Exception {
		int frames = 44100 * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16)
				.put("data".getBytes()).putInt(frames * 4);
		for (int i = 0; i < frames; i++) {
			int t = (i + 22050 - 11025) % 22050;
			short v = (short) (t < 882 ? 24000 * Math.sin(2 * Math.PI * 1000 * t / 44100) * Math.exp(-t / 200.0) : 0);
			b.putShort(v).putShort(v);
		}
		Files.write(f.toPath(), b.array());
	}

	/** Hands the service what the app started, as Android does. */
	void deliverStartedServices() {
		ShadowLooper.idleMainLooper();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) service.withIntent(started).startCommand(0, 1);
	}

	@Test public void deckTrackIsAnalysedAndTheStopButtonStopsTheAnalyser() throws Exception {
		service = Robolectric.buildService(DiscDjPlayer.class).create();
		File music = tmp.newFolder("Music");
		clickWav(new File(music, "click.wav"), 16);
		PlayerTest.scanIntoLibrary(music);
		MediaUtils.createDirs(); // as the scan thread does at its end
		// The launcher's ONLY_START loads the decks; the unanalysed track starts the analyser.
		DiscDjHelper.Actions.sendAction(DiscDjHelper.Actions.ONLY_START);
		deliverStartedServices();
		assertTrue("deck A loaded", DiscDjHelper.player.deckA.loaded);

		int id = -1, detect = 0;
		float tempo = 0, beatStart = 0;
		for (long end = System.currentTimeMillis() + 30000; detect != 1 && System.currentTimeMillis() < end; Thread.sleep(50))
			try (Cursor c = DiscDjHelper.databaseHelper.getDatabase(false).rawQuery("SELECT _id, detect_no, tempo, beat_start FROM audio", null)) {
				assertTrue(c.moveToFirst());
				id = c.getInt(0);
				detect = c.getInt(1);
				tempo = c.getFloat(2);
				beatStart = c.getFloat(3);
			}
		assertEquals("analysed", 1, detect);
		assertEquals("tempo", 120, tempo, 1);
		assertEquals("beat start (ms)", 250, beatStart, 30);
		// The waveform: one peak each 50 ms, as big-endian shorts.
		File wave = new File(MediaUtils.waveFormsDir + "wf" + id);
		assertEquals(2 * 16 * 20, wave.length());
		ByteBuffer w = ByteBuffer.wrap(Files.readAllBytes(wave.toPath()));
		assertTrue("a click at 250 ms", w.getShort(2 * 5) > 10000);
		assertEquals("silence between clicks", 0, w.getShort(2 * 8));

		// The launcher's stop button, while the analyser's notification shows.
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		nm.notify(2, new Notification());
		app.startService(new Intent(DiscDjHelper.Actions.MEDIA_ANALYSER_STOP).setComponent(new ComponentName(app, DiscDjPlayer.class)));
		deliverStartedServices();
		assertTrue("stopped", TrackAnalyser.stopped);
		assertNull("notification cancelled", shadowOf(nm).getNotification(2));
	}

	@After public void stop() {
		if (service != null) service.destroy();
	}
}
