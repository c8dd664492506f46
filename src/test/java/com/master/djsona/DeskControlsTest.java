/*
 * Launches the app on a folder of two 16-second click tracks, waits out the desk's intro and for
 * both engine decks to load, then touches desk parts where the desk's camera shows them on screen.
 * Each check reads the result back from the engine's decks, the shared player state, the saved
 * preferences or the desk's own fields.
 */
package com.master.djsona;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.audio.AudioEngine;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.BoxShape;
import com.master.djsona.board.DeskScreen;
import com.master.djsona.run.AppHost;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The desk's deck controls, touched with a track on each deck (the first scan loads them) */
public class DeskControlsTest extends AppHost
{
	DeskScreen desk;

	@Before
	public void startWithATrackOnEachDeck() throws Exception
	{
		File music = Files.createTempDirectory("music").toFile();
		AnalyserTest.clickWav(new File(music, "Click A.wav"), 16);
		AnalyserTest.clickWav(new File(music, "Click B.wav"), 16);
		launch(AndroidLauncher.class.getName(), music.getPath());
		frames(140); // the desk's intro has ended
		// Polls at most 40 × 0.25 s = 10 s and stops early once both decks are loaded.
		for (int i = 0; i < 40 && !(DiscDjPlayer.audioEngine.leftDeck.isLoaded() && DiscDjPlayer.audioEngine.rightDeck.isLoaded()); i++) act("wait:0.25"); // the engine's decks have loaded
		act("wait:0.5");
		desk = (DeskScreen) AndroidLauncher.instance.bridge.getCurrentScreen();
	}

	@After
	public void analysedAndDefaultTempoRange() throws Exception
	{
		// Waits at most 100 × 0.1 s = 10 s for the analyser thread to end, then sets Theme.ratio
		// back to 0.16 before the next test.
		for (int i = 0; i < 100 && TrackAnalyser.analyserThread != null; i++) act("wait:0.1"); // its analysis of the test's tracks has ended
		Theme.ratio = 0.16f;
	}

	/** A press of the given action ("touch", "down", "up") on a desk part, dy units above its position */
	void on(String action, String part, float dy) throws Exception
	{
		BoxShape node = getField(desk, part);
		// dy is added in world units before projecting; subtracting from the decor view's height
		// turns the projected y-up value into a touch coordinate.
		Vector3 at = ((PerspectiveCamera) getField(desk, "camera")).project(new Vector3(node.getX(), node.getY() + dy, node.getZ()));
		act(action + ":" + at.x + "," + (activity.getWindow().getDecorView().getHeight() - at.y));
	}

	static AudioEngine.Deck deck(boolean a)
	{
		return a ? DiscDjHelper.player.deckA.player : DiscDjHelper.player.deckB.player;
	}

	@Test
	public void playStartsAndPausesEachDeck() throws Exception
	{
		for (String play : new String[] {"playButtonLeft", "playButtonRight"})
		{
			AudioEngine.Deck deck = deck(play.equals("playButtonLeft"));
			on("touch", play, 0);
			assertTrue(play, deck.isPlaying());
			double at = deck.getSamplePosition();
			act("wait:1");
			// One second of play must move the position by more than 0.5; once paused, it must not
			// move at all.
			assertTrue("advances", deck.getSamplePosition() > at + 0.5);
			on("touch", play, 0);
			assertFalse(play, deck.isPlaying());
			at = deck.getSamplePosition();
			act("wait:0.5");
			assertEquals("holds", at, deck.getSamplePosition(), 0);
		}
	}

	@Test
	public void aPlatterHeldStillHoldsItsDeck() throws Exception
	{
		on("touch", "playButtonLeft", 0);
		// Held 100 units above leftAnchor, the platter keeps a playing deck within 0.02 of one
		// place; letting go lets the deck run on by more than 0.3 in half a second.
		on("down", "leftAnchor", 100);
		act("wait:0.5");
		double at = deck(true).getSamplePosition();
		act("wait:0.5");
		assertEquals("held", at, deck(true).getSamplePosition(), 0.02);
		on("up", "leftAnchor", 100);
		act("wait:0.5");
		assertTrue("let go", deck(true).getSamplePosition() > at + 0.3);
	}

	@Test
	public void keyLockLampsToggleKeyLock() throws Exception
	{
		on("touch", "keyLockLeft", 0);
		assertTrue(DiscDjHelper.prefs.getBoolean("kl1", false));
		assertTrue(DiscDjPlayer.audioEngine.leftDeck.deckJni.isKeyLocked());
		assertTrue("lit", ((BoxShape) getField(desk, "keyLockLeft")).isOn());
		on("touch", "keyLockLeft", 0);
		assertFalse(DiscDjPlayer.audioEngine.leftDeck.deckJni.isKeyLocked());
		on("touch", "keyLockRight", 0);
		assertTrue(DiscDjHelper.prefs.getBoolean("kl2", false));
		assertTrue(DiscDjPlayer.audioEngine.rightDeck.deckJni.isKeyLocked());
	}

	@Test
	public void tempoRangeSettingBoundsTheTempoFader() throws Exception
	{
		act("tap:Menu");
		act("wait:1");
		act("tap:Settings");
		act("tap:Tempo range");
		act("tap:8%");
		act("back");
		act("tap:Menu");
		act("wait:1");
		// With an 8 % range, the near end of the fader gives speed 1.08 and the far end gives
		// 0.92.
		on("touch", "tempoBarLeft", 10); // the near end
		assertEquals(1.08, deck(true).speed, 0.001);
		on("touch", "tempoBarLeft", 540); // the far end
		assertEquals(0.92, deck(true).speed, 0.001);
	}

	@Test
	public void deckBsTitleReachesTheDesk() throws Exception
	{
		assertTrue(((AndroidLauncher) activity).labelSecondary.getText().toString().startsWith(DiscDjHelper.player.deckB.title + " ("));
		assertNotNull("its texture", getField(desk, "rightTitleSprite"));
	}

	@Test
	public void fadeButtonsMoveTheCrossfaderToTheirSide() throws Exception
	{
		on("touch", "fadeTime6Button", 0);
		// Each 3.5 s wait lets the fade end before balance is read: 1 for deck B, 0.5 for the
		// centre and 0 for deck A.
		act("wait:3.5");
		assertEquals("deck B", 1, DiscDjHelper.player.balance, 0);
		assertEquals("its fader", 1, (float) getField(desk, "sliderRatio"), 0);
		on("touch", "fadeTime10Button", 0);
		act("wait:3.5");
		assertEquals("centre", 0.5, DiscDjHelper.player.balance, 0);
		on("touch", "fadeTime20Button", 0);
		act("wait:3.5");
		assertEquals("deck A", 0, DiscDjHelper.player.balance, 0);
	}

	@Test
	public void shuffleLampsSetTheirDecksShuffle() throws Exception
	{
		on("touch", "shuffleLeft", 0);
		assertTrue(DiscDjHelper.player.deckA.shuffle);
		assertTrue(DiscDjHelper.prefs.getBoolean("s1", false));
		assertTrue("lit", ((BoxShape) getField(desk, "shuffleLeft")).isOn());
		assertFalse(DiscDjHelper.player.deckB.shuffle);
		on("touch", "shuffleRight", 0);
		assertTrue(DiscDjHelper.player.deckB.shuffle);
		on("touch", "shuffleLeft", 0);
		assertFalse(DiscDjHelper.player.deckA.shuffle);
	}

	@Test
	public void tempoResetBringsTheBpmBack() throws Exception
	{
		// Waits for the analysis first, so the label has the click track's 120 BPM to scale.
		for (int i = 0; i < 100 && TrackAnalyser.analyserThread != null; i++) act("wait:0.1");
		on("touch", "playButtonLeft", 0);
		on("touch", "tempoBarLeft", 10);
		act("wait:0.2");
		// At the near end of the default range, 120 BPM reads as 139 (120 × 1.16 = 139.2).
		assertEquals("BPM:139", ((BitmapLabel) getField(desk, "bpmLabelLeft")).getText());
		on("touch", "pitchResetLeft", 0);
		BitmapLabel bpm = (BitmapLabel) getField(desk, "bpmLabelLeft");
		// Polls up to 150 × 0.1 s = 15 s for speed to return to 1 and the label to BPM:120.
		for (int i = 0; i < 150 && (deck(true).speed != 1 || !"BPM:120".equals(bpm.getText())); i++) act("wait:0.1");
		assertEquals(1, deck(true).speed, 0);
		assertEquals("BPM:120", bpm.getText());
	}
}
