/*
 * Tests the loop, effect and sampler controls on a desk started with one 20-second tone track,
 * touching desk parts where their positions project on screen. Each test calls start itself rather
 * than having it run before the test. That lets a test install the sampler add-on first, or end
 * the app and start it again.
 */
package com.master.djsona;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.audio.AudioEngine;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.BoxShape;
import com.master.djsona.board.DeskScreen;
import com.master.djsona.run.AppHost;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** The desk's loop lamps, loop-step strip and loop-move strip, its effect pad and the sample pads, touched on the screen of a started app */
public class DeskLoopsEffectsSamplesTest extends AppHost
{
	DeskScreen desk;

	void start() throws Exception
	{
		File music = Files.createTempDirectory("music").toFile();
		PlayerTest.sineWav(new File(music, "tone.wav"), 441, 20, "A minor");
		launch(AndroidLauncher.class.getName(), music.getPath());
		frames(140); // the desk's intro has ended
		// Polls at most 40 × 0.25 s = 10 s, and only for deck A, the deck these tests play.
		for (int i = 0; i < 40 && !DiscDjPlayer.audioEngine.leftDeck.isLoaded(); i++) act("wait:0.25"); // the engine's deck A has loaded
		desk = (DeskScreen) AndroidLauncher.instance.bridge.getCurrentScreen();
	}

	/** A touch on the screen where the desk shows a part (a field of the desk), (dx, dy) from its position */
	void touch(String part, float dx, float dy) throws Exception
	{
		touch((BoxShape) getField(desk, part), dx, dy);
	}

	void touch(BoxShape part, float dx, float dy) throws Exception
	{
		act("touch:" + at(part, dx, dy));
	}

	/** The screen pixels "x,y" where the desk shows the point (dx, dy) from a part's position */
	String at(BoxShape part, float dx, float dy)
	{
		Vector3 at = ((PerspectiveCamera) getField(desk, "camera")).project(new Vector3(part.getX() + dx, part.getY() + dy, part.getZ()));
		return at.x + "," + (activity.getWindow().getDecorView().getHeight() - at.y);
	}

	@Test
	public void loopIsSetShortenedAndEndedOnAPlayingDeck() throws Exception
	{
		start();
		AudioEngine.Deck deck = DiscDjHelper.player.deckA.player;
		AndroidLauncher.instance.consumeEvent(5, null); // deck A plays
		act("wait:1");
		touch("loopInLeft", 0, 0);
		assertTrue("the deck plays on", deck.isPlaying());
		act("wait:1");
		touch("loopOutLeft", 0, 0);
		assertTrue(deck.isLooping());
		assertTrue("the lamps blink", (Boolean) getField(desk, "loopingLeft"));
		// The first loop's length is checked only loosely: within about two beat periods of one
		// beat.
		assertEquals(deck.getBeatPeriod(), deck.loopOutBeats - deck.loopInBeats, deck.getBeatPeriod() * 2.01);
		// 480 / 8 = 60 units per length, so an x offset of 90 falls in the middle of the second
		// one.
		touch("loopStepsLeft", 480 / 8 * 1.5f, 0); // the second of eight lengths: a quarter beat
		assertEquals(0.25 * deck.getBeatPeriod(), deck.loopOutBeats - deck.loopInBeats, 1e-9);
		act("wait:1");
		// The 0.05 margin lets the position be read just outside either end of the loop.
		assertTrue("the deck plays the loop", deck.isPlaying() && deck.getSamplePosition() >= deck.loopInBeats - 0.05 && deck.getSamplePosition() <= deck.loopOutBeats + 0.05);
		touch("loopOutLeft", 0, 0);
		assertFalse(deck.isLooping());
		assertFalse((Boolean) getField(desk, "loopingLeft"));
		act("wait:1");
		assertTrue("the deck plays on past the loop", deck.isPlaying() && deck.getSamplePosition() > deck.loopOutBeats + 0.5);
	}

	@Test
	public void loopMoveStripShiftsResizesAndMovesTheEndOfALoop() throws Exception
	{
		start();
		AudioEngine.Deck deck = DiscDjHelper.player.deckA.player;
		AndroidLauncher.instance.consumeEvent(5, null);
		act("wait:1");
		touch("loopInLeft", 0, 0);
		act("wait:1");
		touch("loopOutLeft", 0, 0);
		double in = deck.loopInBeats, length = deck.loopOutBeats - in;
		// The strip sits 90 units above loopInLeft, with offsets 0, 100 and 200 as its −, middle
		// and + points; + here shifts the whole loop by a quarter of its length L.
		touch("loopInLeft", 200, 90); // the strip's + end: the loop a quarter on
		assertEquals(in + length / 4, deck.loopInBeats, 1e-9);
		assertEquals(length, deck.loopOutBeats - deck.loopInBeats, 1e-9);
		// Each touch on the middle steps the mode: first to both ends, and the next one to the end
		// alone.
		touch("loopInLeft", 100, 90); // its middle: both ends
		// Narrowing from both ends moves each by L/4: the start goes from in + L/4 to in + L/2,
		// and the length from L to L/2.
		touch("loopInLeft", 0, 90); // - narrows from both ends
		assertEquals(in + length / 2, deck.loopInBeats, 1e-9);
		assertEquals(length / 2, deck.loopOutBeats - deck.loopInBeats, 1e-9);
		touch("loopInLeft", 100, 90); // its middle: the end
		// With the end alone, + lengthens the loop by a quarter of its current length, from L/2 to
		// L/2 × 1.25, and the start stays put.
		touch("loopInLeft", 200, 90);
		assertEquals(in + length / 2, deck.loopInBeats, 1e-9);
		assertEquals(length / 2 * 1.25, deck.loopOutBeats - deck.loopInBeats, 1e-9);
		assertTrue(deck.isLooping());
	}

	@Test
	public void effectPadSetsTheAmountAndTheEffectsNameChoosesTheEffect() throws Exception
	{
		start();
		touch("fx1Button", 0, 0);
		act("wait:2"); // the panel has slid out
		// On the 240-unit pad, x at 0.75 sets the volume to 0.75 and y at 0.25 sets the effect
		// amount to 0.25.
		touch("fxGraphLeft", 240 * 0.75f, 240 * 0.25f);
		assertEquals(0.25, DiscDjHelper.player.deckA.player.soundFx.getEffectValue(), 0.05);
		assertEquals(0.75, DiscDjHelper.player.deckA.player.soundFx.getVolumeValue(), 0.05);
		assertEquals("Delay", DiscDjHelper.player.deckA.player.soundFx.getCurrentEffectName());
		touch("fxNameLeft", 0, 0);
		assertEquals("Flanger", DiscDjHelper.player.deckA.player.soundFx.getCurrentEffectName());
		assertEquals("kept for the player's next start", 1, DiscDjHelper.prefs.getInt("f1id", 0));
		// The label shows the new name only after a frame has run.
		frames(1);
		assertEquals("Flanger", ((BitmapLabel) getField(desk, "fxNameLeft")).getText());
	}

	@Test
	public void draggedFxPanelStaysAtItsPlaceWhichIsGivenBackAtTheNextStart() throws Exception
	{
		start();
		touch("fx1Button", 0, 0);
		act("wait:2"); // the panel has slid out
		BoxShape panel = getField(desk, "fxGroupLeft");
		float x = panel.getX(), y = panel.getY();
		// The drag starts 210 units right of the panel's position and moves the panel 100 units up
		// in world y.
		act("drag:" + at(panel, 210, 0) + "," + at(panel, 210, 100)); // on its frame, beside the effect's switch and name
		touch("fx1Button", 0, 0);
		act("wait:2"); // closed
		touch("fx1Button", 0, 0);
		act("wait:2"); // open again
		assertEquals(x, panel.getX(), 1);
		assertEquals(y + 100, panel.getY(), 1);
		// f1p holds the place as "x,y", and its second part is the dragged y.
		assertEquals(y + 100, Float.parseFloat(DiscDjHelper.prefs.getString("f1p", "0,0").split(",")[1]), 1);

		end();
		start(); // the app's next start
		touch("fx1Button", 0, 0);
		act("wait:2");
		panel = getField(desk, "fxGroupLeft");
		assertEquals(x, panel.getX(), 1);
		assertEquals(y + 100, panel.getY(), 1);
	}

	@Test
	public void samplerSliderSetsThePadsLevel() throws Exception
	{
		installSampler();
		start();
		touch("samplerButtonLeft", 0, 0);
		act("wait:2");
		BoxShape slider = getField(desk, "leftScroller"), area = getField(desk, "leftPanel");
		assertEquals(0.5, DiscDjHelper.player.audioEngine.mixer.volume1, 1e-6);
		// Dragging the slider by 0.3 of (panel height − 32) raises the level from 0.5 to 0.8, and
		// the new level is saved under s1v.
		act("drag:" + at(slider, 0, 0) + "," + at(slider, 0, (area.getHeight() - 32) * 0.3f));
		assertEquals(0.8, DiscDjHelper.player.audioEngine.mixer.volume1, 0.02);
		assertEquals("kept for the next start", 0.8, DiscDjHelper.prefs.getFloat("s1v", 0), 0.02);
	}

	@Test
	public void samplerButtonOffersTheAddOnThenItsPadsPlayItsSamples() throws Exception
	{
		start();
		touch("samplerButtonLeft", 0, 0);
		assertTrue(screenText(), screenText().contains("Sampler for DiscDj - Free Download"));
		act("tap:Cancel");
		touch("samplerButtonLeft", 0, 0); // closes the panel

		installSampler();
		PlayerTest.Speaker speaker = new PlayerTest.Speaker();
		// The engine's start field now holds the Speaker, whose heard list of sample blocks the
		// test reads below.
		setField(DiscDjPlayer.audioEngine, "start", speaker);
		touch("samplerButtonLeft", 0, 0);
		act("wait:2");
		BitmapLabel[] names = getField(desk, "leftLabels");
		assertEquals("Tone\nLoop", names[3].getText());
		touch(((BoxShape[]) getField(desk, "leftIcons"))[3], 0, 0);
		act("wait:0.5");
		short[] heard;
		// The blocks are joined while holding heard's lock, so the list is not changed during the
		// copy; each block is taken to be as long as the first.
		synchronized (speaker.heard)
		{
			heard = new short[speaker.heard.size() * speaker.heard.get(0).length];
			for (int i = 0; i < speaker.heard.size(); i++) System.arraycopy(speaker.heard.get(i), 0, heard, i * speaker.heard.get(0).length, speaker.heard.get(0).length);
		}
		assertTrue("the pad's sample is in the mix", PlayerTest.peak(heard, 0) > 3000);
		// A peak over 3000 and a 440 Hz tone (±5) show that pad 3's sample is in the mix.
		assertEquals(440, PlayerTest.frequency(heard), 5);
	}
}
