package com.master.djsona;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import com.master.djsona.run.AppHost;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Now playing: a queued track dragged by its handle stays in the deck's queue where it was dropped, also when the panel opens again, and each deck stays on the track that it has loaded */
public class NowPlayingDragTest extends AppHost
{
	AndroidLauncher launcher;

	/** Four tracks, which the first import deals to the two decks' queues; the panel open in drag mode */
	@Before
	public void openNowPlaying() throws Exception
	{
		File music = Files.createTempDirectory("music").toFile();
		for (String name : new String[] { "One", "Two", "Three", "Four" })
			PlayerTest.sineWav(new File(music, name + ".wav"), 441, 1, "C");
		DiscDjHelper.lastScanTime = 0; // a first import
		launch(AndroidLauncher.class.getName(), music.getPath());
		frames(30);
		act("tap:Menu");
		open();
		launcher = AndroidLauncher.instance;
		for (View dragMode : withBitmap(launcher.bottomPanel, launcher.dragModeBitmap, new ArrayList<View>()))
			act("touch:" + center(dragMode));
	}

	@Test
	public void aTrackDraggedToTheOtherDeckStaysInItsQueue() throws Exception
	{
		List<String> deckA = titles(launcher.leftAdapter), deckB = titles(launcher.rightAdapter);
		// deck A's second track onto deck B's second row, the index that it had (a list takes a drag that moves down)
		Rect to = new Rect();
		launcher.deck2List.getChildAt(1).getGlobalVisibleRect(to);
		act("drag:" + handle(launcher.deck1List, 1) + "," + to.centerX() + "," + (to.bottom - 1));
		deckB.add(1, deckA.remove(1));
		reopen();
		assertEquals(deckA, titles(launcher.leftAdapter));
		assertEquals(deckB, titles(launcher.rightAdapter));
	}

	@Test
	public void aTrackDraggedWithinItsListStaysWhereDropped() throws Exception
	{
		List<String> deckA = titles(launcher.leftAdapter);
		Rect to = new Rect();
		launcher.deck1List.getChildAt(1).getGlobalVisibleRect(to);
		act("drag:" + handle(launcher.deck1List, 0) + "," + to.centerX() + "," + to.centerY());
		deckA.add(1, deckA.remove(0));
		assertEquals(deckA, titles(launcher.leftAdapter));
		reopen();
		assertEquals(deckA, titles(launcher.leftAdapter));
	}

	@Test
	public void aDeckKeepsItsLoadedTrackWhenARowIsDroppedAboveIt() throws Exception
	{
		DiscDjPlayer.Deck deck = DiscDjHelper.player.deckA;
		int row = deck.position;
		AndroidLauncher.Track loaded = launcher.leftAdapter.songs.get(row);
		// the row below the loaded one onto the loaded one's row
		act("drag:" + handle(launcher.deck1List, row + 1) + "," + center(launcher.deck1List.getChildAt(row)));
		assertEquals(row + 1, deck.position);
		assertEquals(loaded.id, deck.readTrack().id);
	}

	void reopen() throws Exception
	{
		act("back");
		open();
	}

	/** The side menu's Now playing */
	void open() throws Exception
	{
		act("wait:1");
		act("tap:Now playing");
		act("wait:1");
	}

	static String center(View v)
	{
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		return r.centerX() + "," + r.centerY();
	}

	/** The top of a row's drag handle */
	static String handle(ItemHeightListView list, int row)
	{
		Rect r = new Rect();
		((AndroidLauncher.SongRowView) list.getChildAt(row)).badgeView.getGlobalVisibleRect(r);
		return r.centerX() + "," + (r.top + 1);
	}

	static List<String> titles(AndroidLauncher.QueueAdapter adapter)
	{
		List<String> titles = new ArrayList<>();
		for (AndroidLauncher.Track track : adapter.songs) titles.add(track.title);
		return titles;
	}

	static List<View> withBitmap(View v, android.graphics.Bitmap bitmap, List<View> out)
	{
		if (v instanceof PressableImageView && ((PressableImageView) v).normalBitmap == bitmap) out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			withBitmap(((ViewGroup) v).getChildAt(i), bitmap, out);
		return out;
	}
}
