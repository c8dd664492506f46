package com.master.djsona.run;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.BoxShape;
import com.master.djsona.AndroidLauncher;
import com.master.djsona.DiscDjHelper;
import com.master.djsona.board.DeskScreen;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Test;

/** The app starts as the start command starts it: the desk shows its texts and takes touches, and the menu opens the library */
public class AppStartTest extends AppHost
{
	/** Half a second of a 440 Hz sine as a mono 16-bit WAV file */
	static byte[] sine()
	{
		int rate = 22050, n = rate / 2;
		ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
			.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
		for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
		return b.array();
	}

	@Test
	public void startsWithTheDeskAndTheLibrary() throws Exception
	{
		File music = Files.createTempDirectory("music").toFile();
		Files.write(new File(music, "Sine Tone.wav").toPath(), sine());
		launch(AndroidLauncher.class.getName(), music.getPath());
		frames(140); // the desk's intro has ended
		// the desk's drawn labels and deck A's title, drawn through the launcher's title view
		assertTrue(deskText(), deskText().startsWith("VOL | HI | HI | BASS") && deskText().contains("| BPM:0 |") && deskText().endsWith("| Sine Tone (<unknown> - Music)"));

		// a touch through the GL view moves the desk's crossfader, and the launcher stores it
		DeskScreen desk = (DeskScreen) AndroidLauncher.instance.bridge.getCurrentScreen();
		BoxShape fader = getField(desk, "needleMain");
		PerspectiveCamera camera = getField(desk, "camera");
		Vector3 at = camera.project(new Vector3(fader.getX() + 100, fader.getY(), fader.getZ()));
		act("touch:" + at.x + "," + (activity.getWindow().getDecorView().getHeight() - at.y));
		assertEquals(0.82f, DiscDjHelper.prefs.getFloat("db", 0), 0.02f);

		assertEquals("[Record] | [Tools] | [Menu]\n", screenText());
		act("tap:Menu");
		act("wait:1");
		assertTrue(screenText(), screenText().contains("Now playing | Play all"));
		act("tap:Songs");
		act("wait:1");
		assertTrue(screenText(), screenText().endsWith("Albums | Artists | Folders | Composers | Genres | Playlists | Search | Songs | Sine Tone\n"));
	}
}
