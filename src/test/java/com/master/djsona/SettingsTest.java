/*
 * Opens SettingsActivity under Robolectric after DiscDjHelper.init and checks its top-level
 * preference titles in order. It then picks a tempo range from the dialog and checks that init
 * reads it back into Theme.ratio. Last, it opens the licences dialog and checks that its WebView
 * loaded a bundled asset.
 */
package com.master.djsona;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceScreen;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen: its preferences, the tempo range it stores for the next start, the licences page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test public void tempoRangeIsKeptAndLicencesShow() throws Exception {
		DiscDjHelper.init(RuntimeEnvironment.getApplication());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < screen.getPreferenceCount(); i++) titles.add(String.valueOf(screen.getPreference(i).getTitle()));
		String credits = settings.getString(R.string.credits) + " / " + settings.getString(R.string.setting_opensourcelicenses);
		assertEquals(Arrays.asList("More features will be available soon", settings.getString(R.string.temporange),
				settings.getString(R.string.recordingformat), settings.getString(R.string.recordlimit), settings.getString(R.string.about), credits), titles);

		ListView list = settings.getListView();
		// Position 1 is the tempo range row, matching the title order above; item 5 of its dialog
		// is 25%.
		list.performItemClick(null, 1, 0);
		AlertDialog ranges = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("25%", ranges.getListView().getAdapter().getItem(5));
		ranges.getListView().performItemClick(null, 5, 0);
		// Runs what the click posted to the main thread before the summary is read.
		ShadowLooper.idleMainLooper();
		assertEquals("25%", String.valueOf(screen.getPreference(1).getSummary()));
		// A different value first, so the check proves that init reloads the stored 25% as 0.25.
		Theme.ratio = 0.16f;
		DiscDjHelper.init(RuntimeEnvironment.getApplication());
		assertEquals("read back at the next start", 0.25f, Theme.ratio, 0);

		// Position 5 is the credits and licences row.
		list.performItemClick(null, 5, 0);
		AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
		WebView page = (WebView) shadowOf(licences).getView();
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/"));
		assertTrue("the page is among the app's assets", settings.getAssets().open(url.substring(22)).read() >= 0);
	}
}
