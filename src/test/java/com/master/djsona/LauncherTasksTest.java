/*
 * Drives the launcher through the app host's tap, wait and touch actions and checks two running
 * tasks by the text on screen. The first is a recording that the render-time limit cuts off. The
 * second is the library analysis bar, which is stopped midway and then rerun by a new scan.
 * unanalysed reads the shared library database directly, so the second test checks the analysis
 * result apart from what the screen shows.
 */
package com.master.djsona;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.master.djsona.run.AppHost;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The launcher's running tasks as the user sees them: the recording's time on the frame timers,
 * and the library-wide analysis with its bar.
 */
public class LauncherTasksTest extends AppHost {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Frames until the analyser bar is up (or gone), at most a minute. */
	void waitForBar(boolean shown) throws Exception {
		// Polls in 0.1 s waits until the presence of "[Stop]" matches shown or 60 s have passed;
		// the assert after it puts the screen text in the failure message.
		for (long end = System.currentTimeMillis() + 60000; screenText().contains("[Stop]") != shown && System.currentTimeMillis() < end; ) act("wait:0.1");
		assertEquals(screenText(), shown, screenText().contains("[Stop]"));
	}

	static int unanalysed() {
		// Rows whose detect_no is 1 count as analysed; a row whose detect_no is NULL is not
		// counted either, since NULL != 1 is not true in SQL.
		try (Cursor c = DiscDjHelper.databaseHelper.getDatabase(false).rawQuery("SELECT count(*) FROM audio WHERE detect_no!=1", null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test public void recordingTimeCountsUpUntilTheLimitStopsIt() throws Exception {
		launch(AndroidLauncher.class.getName(), null);
		frames(140);
		// A 5 s limit: after 2 s the timer shows 0:01 to 0:04, and by 7 s the limit has stopped
		// the recording.
		DiscDjHelper.maxRenderTime = 5;
		act("tap:Record");
		act("wait:2");
		assertTrue(screenText(), screenText().matches("\\[Record\\] \\| 0:0[1-4] \\| \\[Tools\\] \\| \\[Menu\\]\n"));
		act("wait:5");
		assertFalse(DiscDjPlayer.audioEngine.isRecording());
		assertTrue(screenText(), screenText().startsWith("[Record] | [Tools] | [Menu] | Rename / Delete"));
		assertEquals("no reward, no Free Pro Time", 0, DiscDjHelper.trialEndTime);
		DiscDjHelper.maxRenderTime = 60 * 60;
	}

	@Test public void libraryPassShowsItsBarStopsAndAnalysesTheLibrary() throws Exception {
		File music = tmp.newFolder("music");
		for (int i = 0; i < 4; i++) AnalyserTest.clickWav(new File(music, "click" + i + ".wav"), 120);
		launch(AndroidLauncher.class.getName(), music.getPath());
		waitForBar(true);
		assertTrue(screenText(), screenText().matches("(?s).*\\| click\\d\\.wav \\| [1-4]/4 - \\d+% \\| \\[Stop\\]\n"));
		act("tap:Stop");
		waitForBar(false);
		while (TrackAnalyser.analyserThread != null) act("wait:0.1");
		assertTrue("the stopped pass left tracks", unanalysed() > 0);

		MediaScanner2.startScan(); // as the next start does
		waitForBar(true);
		act("touch:666,451"); // the bar's text
		assertTrue(screenText(), screenText().contains("DiscDj Audio Analyser"));
		act("tap:OK");
		waitForBar(false);
		assertEquals(0, unanalysed());
		try (Cursor c = DiscDjHelper.databaseHelper.getDatabase(false).rawQuery("SELECT min(tempo), max(tempo) FROM audio", null)) {
			c.moveToFirst();
			assertEquals(120, c.getFloat(0), 1);
			assertEquals(120, c.getFloat(1), 1);
		}
	}
}
