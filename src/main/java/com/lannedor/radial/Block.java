/*
 * Builds a rectangular block mesh from eight corner points and up to six textured quads, one for
 * each non-null region. The constructor records the size, centres the origin, and creates the
 * parts and points. rebuild later places the corners around that origin and then hands over to the
 * base rebuild. Faces are added only for non-null regions, so each face's index in the part list
 * depends on which regions are given.
 */
package com.lannedor.radial;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.MeshModel;

public class Block extends MeshModel {

    private Block() {
    }

    public Block(Vector3 size, TextureRegion front, TextureRegion left, TextureRegion right, TextureRegion bottom, TextureRegion top, TextureRegion back) {
        buildFaces(size, front, left, right, bottom, top, back);
    }

    private void buildFaces(Vector3 size, TextureRegion front, TextureRegion left, TextureRegion right, TextureRegion bottom, TextureRegion top, TextureRegion back) {
        // position takes the caller's size vector itself, not a copy, so a change to either object
        // shows up in both.
        position = size;
        origin.set(size.x / 2, size.y/2, size.z/2);

        if (back != null) addPart(new QuadPart(5, 4, 7, 6, new Vector3(0, 0, -1), back));
        if (left != null) addPart(new QuadPart(7, 4, 0, 3, new Vector3(-1, 0, 0), left));
        if (top != null) addPart(new QuadPart(6, 7, 3, 2, new Vector3(0, 1, 0), top));
        if (right != null) addPart(new QuadPart(5, 6, 2, 1, new Vector3(1, 0, 0), right));
        if (bottom != null) addPart(new QuadPart(4, 5, 1, 0, new Vector3(0, -1, 0), bottom));
        if (front != null) addPart(new QuadPart(0, 1, 2, 3, new Vector3(0, 0, 1), front));

        // These eight points match corner indices 0–7 used by the quads. rebuild reads getPoint(0)
        // through getPoint(7), so all eight are created even when some faces are left out.
        addPoint(new Point());
        addPoint(new Point());
        addPoint(new Point());
        addPoint(new Point());
        addPoint(new Point());
        addPoint(new Point());
        addPoint(new Point());
        addPoint(new Point());
    }

    @Override
    public void rebuild() {
        Vector3 bottom1 = getPoint(0).local;
        Vector3 bottom2 = getPoint(1).local;
        Vector3 bottom3 = getPoint(2).local;
        Vector3 bottom4 = getPoint(3).local;

        Vector3 top1 = getPoint(4).local;
        Vector3 top2 = getPoint(5).local;
        Vector3 top3 = getPoint(6).local;
        Vector3 top4 = getPoint(7).local;

        // Corners 0–3 sit at z = size.z/2 and corners 4–7 at -size.z/2. Each layer runs minX/minY,
        // maxX/minY, maxX/maxY, minX/maxY. For size (2,4,6) the origin is (1,2,3), corner 0 is
        // (-1,-2,3) and corner 6 is (1,2,-3).
        bottom1.set(-origin.x, -origin.y, position.z - origin.z);
        bottom3.set(position.x - origin.x, position.y - origin.y, bottom1.z);
        bottom2.set(bottom3.x, bottom1.y, bottom1.z);
        bottom4.set(bottom1.x, bottom3.y, bottom1.z);

        top1.set(-origin.x, -origin.y, -origin.z);
        top3.set(position.x - origin.x, position.y - origin.y, top1.z);
        top2.set(top3.x, top1.y, top1.z);
        top4.set(top1.x, top3.y, top1.z);

        // Runs after the corners are placed, so the base rebuild sees the new positions.
        super.rebuild();
    }
}
