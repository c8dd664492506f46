/*
 * Builds a wedge mesh: a size.x by size.y footprint at z 0 whose edge at y = size.y rises to
 * height size.z. A sloped quad runs from the y = 0 edge up to that raised edge, and no face covers
 * the footprint. Six points and up to four parts are created in the constructor. rebuild places
 * the points from position and then calls the base rebuild.
 */
package com.lannedor.radial;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.MeshModel;

public class Wedge extends MeshModel {

    private Wedge() {
    }

    public Wedge(Vector3 size, TextureRegion slope, TextureRegion side) {
        // side textures the left triangle, the upright quad and the right triangle, so a null side
        // leaves only the slope.
        buildFaces(size, slope, side, side, side);
    }

    private void buildFaces(Vector3 size, TextureRegion slope, TextureRegion left, TextureRegion right, TextureRegion top) {
        position = size;

        // center
        origin.set(0, 0, 0);

        // faces
        if (left != null) {
            // Triangle (5, 3, 0) is the x = 0 end. With size (2,3,1), its points are (0,3,1),
            // (0,3,0) and (0,0,0).
            float[] uvs = new float[]{left.getU(), left.getV(), left.getU(), left.getV2(), left.getU2(), left.getV()};
            addPart(new TrianglePart(5, 3, 0, new Vector3(-1, 0, 0), left.getTexture(), uvs));
        }

        if (top != null) {
            addPart(new QuadPart(2, 3, 5, 4, new Vector3(0, 1, 0), top));
        }

        if (right != null) {
            float[] uvs = new float[]{right.getU2(), right.getV(), right.getU(), right.getV(), right.getU2(), right.getV2()};
            addPart(new TrianglePart(4, 1, 2, new Vector3(1, 0, 0), right.getTexture(), uvs));
        }

        if (slope != null) {
            // The slope joins the low edge (points 0 and 1 at y 0, z 0) to the raised edge (points
            // 4 and 5).
            addPart(new QuadPart(0, 1, 4, 5, new Vector3(0, 1, 1), slope));
        }

        // vertices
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

        // origin is zero, so corner 0 is the local origin. For size (2,3,1), points 0–3 are
        // (0,0,0), (2,0,0), (2,3,0) and (0,3,0).
        bottom1.set(-origin.x, -origin.y, -origin.z);
        bottom3.set(position.x - origin.x, position.y - origin.y, -origin.z);
        bottom2.set(bottom3.x, bottom1.y, -origin.z);
        bottom4.set(bottom1.x, bottom3.y, -origin.z);

        // The raised edge sits directly above corners 2 and 3: (2,3,1) and (0,3,1) for size
        // (2,3,1).
        top1.set(bottom3.x, bottom3.y, bottom3.z + position.z);
        top2.set(bottom4.x, bottom4.y, bottom4.z + position.z);

        super.rebuild();
    }
}
