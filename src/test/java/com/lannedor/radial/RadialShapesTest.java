/*
 * Builds each radial shape on a 64 × 64 region and runs update(0) to fill its vertex array. It
 * then walks that array in 9-float strides, reading x, y and z from the first three floats of each
 * vertex. The cylinder's vertices are sorted by z and by distance from the z axis; the box and the
 * sprite are checked at fixed faces and edges.
 */
package com.lannedor.radial;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.TestTextures;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The radial shapes write 9 floats per vertex, position first; these check that the positions are
 * the ones the given size asks for.
 */
public class RadialShapesTest {
    final TextureRegion region = TestTextures.region(64, 64);

    @Test
    public void taperedCylinderHasFullBottomRingNarrowTopRingAndCap() {
        Cylinder c = new Cylinder(0.5f, 10, 5, 8, region, region);
        c.update(0);
        // 8 side quads and 8 cap triangles
        assertEquals(8 * 4 + 8 * 3, c.getVertexCount());
        assertEquals(8 * 6 + 8 * 3, c.getIndexCount());
        float[] v = c.getVertexData();
        int bottom = 0, top = 0, centre = 0;
        for (int i = 0; i < c.getVertexCount() * 9; i += 9) {
            float r = (float) Math.hypot(v[i], v[i + 1]);
            if (v[i + 2] == 0) {
                assertEquals(10, r, 1e-4);
                bottom++;
            } else {
                assertEquals(5, v[i + 2], 0);
                if (r < 1e-4) centre++;
                else {
                    assertEquals(5, r, 1e-4);
                    top++;
                }
            }
        }
        assertEquals(16, bottom);
        // The side quads' upper edges give 16 and the cap triangles' rims give 16 more; with the
        // 16 bottom vertices and 8 centres, that accounts for all 56 vertices.
        assertEquals(16 + 16, top);
        assertEquals(8, centre);
    }

    @Test
    public void taperedBoxInsetsOnlyItsFrontFace() {
        TaperedBox box = new TaperedBox(0.5f, 0f, new Vector3(4, 2, 6), region, region);
        box.update(0);
        float[] v = box.getVertexData();
        for (int i = 0; i < box.getVertexCount() * 9; i += 9) {
            float z = v[i + 2];
            assertEquals(3, Math.abs(z), 0);
            // Every vertex lies on the front or back plane, at half depth 3; the front (z > 0) has
            // half-width 1 against the back's 2, and the half-height is 1 on both.
            assertEquals(z > 0 ? 1 : 2, Math.abs(v[i]), 0);
            assertEquals(1, Math.abs(v[i + 1]), 0);
        }
    }

    @Test
    public void radialSpriteSweepsClockwiseFromItsStart() {
        RadialSprite arc = new RadialSprite(10, 0, 4, region);
        arc.setAngle(90);
        arc.update(0);
        float[] v = arc.getVertexData();
        // triangle 0 is (centre, edge 1, edge 0); the last one ends at edge 4
        assertEquals(0, v[0], 1e-4);
        assertEquals(0, v[18], 1e-4);
        assertEquals(-10, v[19], 1e-4);
        // Each triangle takes 3 × 9 = 27 floats, so the fourth and last starts at 81 and its
        // second vertex, edge 4, at 90; from (0, −10) to (−10, 0) is a quarter turn clockwise.
        int last = 3 * 27;
        assertEquals(-10, v[last + 9], 1e-4);
        assertEquals(0, v[last + 10], 1e-4);
    }
}
