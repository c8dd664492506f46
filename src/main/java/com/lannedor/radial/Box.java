/*
 * Builds a box mesh from eight corners and up to six quads. One side region textures all four
 * lateral faces, while the front and back each take their own region. Construction sets up the
 * parts, points and a centred origin. rebuild places the corners in the same layer layout as the
 * block and then calls the base rebuild.
 */
package com.lannedor.radial;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.MeshModel;

public class Box extends MeshModel {
    private Box() {
    }

    public Box(Vector3 size, TextureRegion back, TextureRegion side, TextureRegion front) {
        // side fills the right, left, top and bottom slots, so a null side drops all four of those
        // faces and leaves at most the front and back.
        buildFaces(size, back, side, side, side, side, front);
    }

    private void buildFaces(Vector3 size, TextureRegion back, TextureRegion right, TextureRegion left, TextureRegion top, TextureRegion bottom, TextureRegion front) {
        // position shares the caller's size vector rather than copying it.
        position = size;

        origin.set(size.x / 2, size.y / 2, size.z / 2);

        // The front quad uses corners 4–7, which rebuild places at z = -size.z/2. The back quad
        // uses corners 0–3 at +size.z/2.
        if (front != null) addPart(new QuadPart(4, 5, 6, 7, new Vector3(0, 0, 1), front));

        if (right != null) addPart(new QuadPart(4, 7, 3, 0, new Vector3(1, 0, 0), right));

        if (bottom != null) addPart(new QuadPart(7, 6, 2, 3, new Vector3(0, -1, 0), bottom));

        if (left != null) addPart(new QuadPart(6, 5, 1, 2, new Vector3(-1, 0, 0), left));

        if (top != null) addPart(new QuadPart(5, 4, 0, 1, new Vector3(0, 1, 0), top));

        if (back != null) addPart(new QuadPart(1, 0, 3, 2, new Vector3(0, 0, -1), back));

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

        // For size (4,2,2) the origin is (2,1,1). Corner 0 becomes (-2,-1,1), corner 2 (2,1,1),
        // corner 4 (-2,-1,-1) and corner 6 (2,1,-1).
        bottom1.set(-origin.x, -origin.y, position.z - origin.z);
        bottom3.set(position.x - origin.x, position.y - origin.y, bottom1.z);
        bottom2.set(bottom3.x, bottom1.y, bottom1.z);
        bottom4.set(bottom1.x, bottom3.y, bottom1.z);

        top1.set(-origin.x, -origin.y, -origin.z);
        top3.set(position.x - origin.x, position.y - origin.y, top1.z);
        top2.set(top3.x, top1.y, top1.z);
        top4.set(top1.x, top3.y, top1.z);

        super.rebuild();
    }
}
