package com.master.djsona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinLoaderTest {

    /** A skin prefix with no entries of its own: every lookup falls back to the app's "def_" values. */
    @Test
    public void namesMissingFromTheSkinResolveToTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        SkinLoader skin = new SkinLoader();
        skin.init(context, "skin1_", false, "");
        skin.setScale(0.5f);

        assertEquals(res.getColor(R.color.def_graph_color1), skin.getColor("graph_color1"));
        assertEquals(Math.round(res.getInteger(R.integer.def_fl_svitemheight) * 0.5f), skin.getInt("fl_svitemheight", true));
        ViewBackground row = skin.getDrawable("bl_itembgh");
        assertEquals(0, row.kind);
        assertEquals(res.getColor(R.color.def_bl_itembgh), row.color);
        assertNotNull(skin.loadBitmap("btnmenu"));

        // A name known nowhere: transparent colour, no image, a transparent colour background
        assertEquals(0, skin.getColor("nosuchname"));
        assertNull(skin.loadBitmap("nosuchname"));
        assertEquals(0, skin.getDrawable("nosuchname").color);
    }

    /** Plugin skin switched on but its package not installed: lookups fall back to the app's own skin. */
    @Test
    public void aMissingPluginFallsBackToTheAppsOwnSkin() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        SkinLoader skin = new SkinLoader();
        skin.init(context, "def_", true, "com.master.djsona.noskin");

        assertEquals(res.getColor(R.color.def_graph_color1), skin.getColor("graph_color1"));
        assertNotNull(skin.loadBitmap("btnmenu"));
    }
}
