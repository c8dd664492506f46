/*
 * Sets text in arial-15, read from the libGDX jar over a page texture that has only a size, and
 * compares where the label puts each glyph quad with libGDX's own GlyphLayout for the same string.
 * A second check trims a label to half its width with GameUtils.trimText and expects a shorter
 * prefix of the text.
 */
package com.lannedor.scene;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.lannedor.game.GameUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A label set in libGDX's own arial-15 font (from the gdx jar), its page a texture that only
 * knows its size.
 */
public class BitmapLabelTest {
    static BitmapFont font() {
        // The anonymous subclass reaches FileHandle's protected (path, type) constructor, so the
        // .fnt is read straight from the classpath.
        FileHandle fnt = new FileHandle("com/badlogic/gdx/utils/arial-15.fnt", Files.FileType.Classpath) {
        };
        BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(fnt, false);
        return new BitmapFont(data, TestTextures.region(256, 128), false);
    }

    /** Left edge of each glyph quad, as the label hands it to the batch. */
    static float[] glyphLefts(BitmapLabel label) {
        label.update(0);
        float[] lefts = new float[label.glyphs.size()];
        for (int i = 0; i < lefts.length; i++)
            lefts[i] = label.glyphs.get(i).getVertexData()[0];
        return lefts;
    }

    @Test
    public void glyphsSitWhereTheFontLaysThemOut() {
        BitmapFont font = font();
        String text = "Wave jT";
        BitmapLabel label = new BitmapLabel(font, text);
        label.setPosition(100, 0, 0);
        float[] lefts = glyphLefts(label);

        GlyphLayout.GlyphRun run = new GlyphLayout(font, text).runs.first();
        assertEquals(run.glyphs.size, lefts.length);
        // The pen follows GlyphLayout: the first entry of xAdvances is the run's starting offset,
        // each later entry is the step to the next glyph, and xoffset shifts the quad itself. Only
        // spacing relative to glyph 0 is compared, so the label's x of 100 and run.x cancel out.
        float pen = run.x, first = 0;
        for (int i = 0; i < lefts.length; i++) {
            pen += run.xAdvances.get(i);
            float expected = pen + run.glyphs.get(i).xoffset;
            if (i == 0) first = expected;
            assertEquals("glyph " + i, expected - first, lefts[i] - lefts[0], 1e-3);
        }
        assertTrue(lefts[lefts.length - 1] - lefts[0] > 30);
    }

    @Test
    public void trimTextDropsCharactersUntilTheLabelFits() {
        BitmapLabel label = new BitmapLabel(font(), "Track title that is long");
        float full = label.getWidth();
        GameUtils.trimText(label, full / 2);
        assertTrue(label.getWidth() <= full / 2);
        assertTrue(label.getText().length() > 3);
        assertTrue("Track title that is long".startsWith(label.getText()));
    }
}
