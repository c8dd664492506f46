/*
 * Launches the app over a temporary music folder holding one generated tone, opens that song from
 * the Songs list, drags up and taps Share, then checks that exactly one send intent left the app
 * carrying the song's file URI.
 */
package com.master.djsona.run;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import com.master.djsona.AndroidLauncher;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Share on a song sends the song's file by its file:// URI, which the manifest's target lets leave the app */
public class ShareTest extends AppHost
{
	@Test
	public void shareOnASongSendsItsFile() throws Exception
	{
		File music = Files.createTempDirectory("music").toFile();
		Files.write(new File(music, "Sine Tone.wav").toPath(), AppStartTest.sine());
		launch(AndroidLauncher.class.getName(), music.getPath());
		for (String action : new String[] { "wait:2", "tap:Menu", "wait:1", "tap:Songs", "wait:1", "tap:Sine Tone", "wait:1", "drag:290,400,290,220", "tap:Share" })
			act(action);

		assertEquals(1, outside.size());
		assertEquals(Intent.ACTION_SEND, outside.get(0).getAction());
		// The expected file is in the device's music storage, not the temporary folder, because
		// launch places the given folder's music there.
		File song = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC + "/Sine Tone.wav");
		assertEquals(Uri.fromFile(song), outside.get(0).getExtras().get(Intent.EXTRA_STREAM));
	}
}
