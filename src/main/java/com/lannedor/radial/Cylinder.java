/*
 * Builds a possibly tapered cylinder mesh. A bottom ring and a top ring, each of segments points,
 * are joined by one side quad per segment. When a cap region is given, a fan of triangles closes
 * the top around a centre point. The constructor creates parts and points in a fixed order that
 * rebuild relies on: side quads at part indices 0 to segments - 1, then the cap triangles. rebuild
 * positions the rings on every call but fills face centres and cap uvs only on its first run.
 */
package com.lannedor.radial;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.MeshModel;

import java.util.ArrayList;

public class Cylinder extends MeshModel {
    public int segments = 10;
    /**
     * Holds the cap triangles added by buildCylinder, in the same order as their part indices.
     */
    ArrayList<MeshModel.Part> sideFaces = new ArrayList<MeshModel.Part>();
    float taper = 0;
    /**
     * Cleared by the first rebuild. Part centres and cap uvs are computed only while it is set.
     */
    boolean dirty = true;
    TextureRegion capRegion;

    private Cylinder() {
    }

    public Cylinder(float taper,float radius, float height, int segments, TextureRegion capRegion, TextureRegion sideRegion) {
        this.capRegion = capRegion;
        buildCylinder(taper, radius, height, segments, sideRegion);
    }

    private void buildCylinder(float taper, float radius, float height, int segments, TextureRegion sideRegion) {
        this.taper =taper;
        
        // position.x and position.y both hold the diameter and position.z holds the height.
        // rebuild reads the radius back as position.x / 2.
        position.x=radius+radius;
        position.y=position.x;
        position.z=height;
        
        // origin.z is 0, so the bottom ring sits at local z 0 and the top ring at the full height.
        origin.set(position.x / 2, position.y / 2, 0);

        this.segments = segments;
        int vertices = segments + segments;

        float[] uvs = new float[]{sideRegion.getU() + (sideRegion.getU2() - sideRegion.getU()) / 2, sideRegion.getV2(), sideRegion.getU(), sideRegion.getV(), sideRegion.getU2(), sideRegion.getV()};

        // Point i is on the bottom ring and point j = i + segments is the matching top point. With
        // segments = 4, quad 0 wraps as (3, 0, 4, 7) and quad 1 is (0, 1, 5, 4).
        int i = 0, j = segments;
        while (i < segments) {
            if (i == 0) {
                addPart(new QuadPart(segments - 1, i, j, vertices - 1, new Vector3(0, 0, 1), sideRegion));
            } else {
                addPart(new QuadPart(i - 1, i, j, j - 1, new Vector3(0, 0, 1), sideRegion));
            }
            i++;
            j++;
        }

        if (capRegion != null) {
            // Each triangle fans from the centre point (index 2 * segments) to two neighbouring
            // top-ring points. For segments = 4 these are (8,7,4), (8,4,5), (8,5,6) and (8,6,7).
            // Their uvs start as zeros and rebuild fills them.
            for (i = segments; i < vertices; i++) {
                if (i == segments) {
                    sideFaces.add(addPart(new TrianglePart(vertices, vertices - 1, i, new Vector3(0, 0, 1), capRegion.getTexture(), new float[6])));
                } else {
                    sideFaces.add(addPart(new TrianglePart(vertices, i - 1, i, new Vector3(0, 0, 1), capRegion.getTexture(), new float[6])));
                }
            }
            // Counts the centre point so the loop below creates it too.
            vertices++;
        }

        for (i = 0; i < vertices; i++)
            addPoint(new Point());
    }

    @Override
    public void rebuild() {
        float size = position.x / 2;
        float bottomSize = size;
        // The top ring shrinks by the taper fraction: radius 2 with taper 0.25 gives bottomSize 2
        // and topSize 1.5.
        float topSize = size - taper*size;

        int vertices = segments + segments;
        float angle = 360f / segments;
        float faceAngle = angle / 2;

        int i = 0, j = segments;
        while (i < segments) {
            Vector3 dp1 = getPoint(i).local;
            Vector3 dp2 = getPoint(j).local;

            // Points start half a segment past the -y axis and advance by angle, so x is sinDeg(a)
            // * r and y is -cosDeg(a) * r. With segments = 4 and r = 2, point 0 sits at 45
            // degrees, about (1.41, -1.41).
            float a = faceAngle + (i) * angle;

            float sin = MathUtils.cosDeg(a);
            float cos = MathUtils.sinDeg(a);

            dp1.x = cos * bottomSize;
            dp1.y = -sin * bottomSize;
            dp1.z =-origin.z ;

            dp2.x = cos * topSize;
            dp2.y = -sin * topSize;
            dp2.z = position.z - origin.z;
            
            i++;
            j++;
        }

        if (capRegion != null) {
            Vector3 dp1 = getPoint(vertices).local;
            dp1.set(0, 0, position.z - origin.z);
        }

        if (dirty) {
            dirty = false;

            for (i = 0; i < segments; i++) {
                Part f11 = getPart(i);
                Vector3 dp1 = getPoint(f11.indices[0]).local;
                Vector3 dp2 = getPoint(f11.indices[2]).local;

                // The side centre is the xy midpoint of the diagonal from the bottom corner
                // indices[0] to the top corner indices[2], at z 0.
                f11.center.set((dp1.x + dp2.x) / 2, (dp1.y + dp2.y) / 2, 0);
            }

            if (capRegion != null) {
                float refX = (capRegion.getU2() - capRegion.getU()) / 2;
                float refY = (capRegion.getV2() - capRegion.getV()) / 2;
                float refU = capRegion.getU() + refX;
                float refV = capRegion.getV() + refY;

                for (i = segments; i < vertices; i++) {
                    Part t1 = getPart(i);
                    t1.center.set(0, 0, 1);

                    Point dp0 = getPoint(t1.indices[1]);
                    Point dp1 = getPoint(t1.indices[2]);

                    // The centre point maps to the region's midpoint. Each ring point maps outward
                    // by its x and y as a fraction of topSize, with v flipped. A ring point at
                    // (topSize, 0) gets u = getU2() and v at the midpoint.
                    t1.uvs[0] = refU;
                    t1.uvs[1] = refV;

                    t1.uvs[2] = refU + (dp0.local.x / topSize) * refX;
                    t1.uvs[3] = refV - (dp0.local.y / topSize) * refY;

                    t1.uvs[4] = refU + (dp1.local.x / topSize) * refX;
                    t1.uvs[5] = refV - (dp1.local.y / topSize) * refY;
                }
            }
        }

        super.rebuild();
    }

    @Override
    public void setWidth(float width) {
        position.y=width;
        
        super.setWidth(width);
    }

    @Override
    public void setHeight(float height) {
        // rebuild takes both rings' radius from position.x alone, which this method writes.
        position.x=height;
        
        super.setHeight(height);
    }
}
