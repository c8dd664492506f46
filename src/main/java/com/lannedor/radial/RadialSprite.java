package com.lannedor.radial;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.MeshModel;

/**
 * A flat disc of the region shown only over an arc: a fan of triangles from the centre that starts
 * at startAngle and sweeps setAngle's degrees clockwise. Angles are those of Cylinder: 0 points
 * along -y and they grow counter-clockwise. The region covers the disc as on a Cylinder cap, so a
 * ring-shaped image shows as an arc. Point 0 is the centre; points 1..segments+1 run along the
 * edge.
 */
public class RadialSprite extends MeshModel {
    public int segments;
    float startAngle;
    float angle = 0;
    TextureRegion region;

    public RadialSprite(float radius, float startAngle, int segments, TextureRegion region) {
        this.segments = segments;
        this.startAngle = startAngle;
        this.region = region;

        // Diameter in x and y, centred like a Cylinder.
        position.set(radius + radius, radius + radius, 0);
        origin.set(radius, radius, 0);

        for (int i = 0; i < segments + 2; i++)
            addPoint(new Point());

        // Counter-clockwise as seen from +z, since the edge points run clockwise.
        for (int i = 0; i < segments; i++)
            addPart(new TrianglePart(0, i + 2, i + 1, new Vector3(0, 0, 1), region.getTexture(), new float[6]));
    }

    public void setAngle(float degrees) {
        angle = degrees;
        positionDirty = true;
    }

    @Override
    public void rebuild() {
        float radius = position.x / 2;
        getPoint(0).local.set(0, 0, 0);
        for (int i = 0; i <= segments; i++) {
            float a = startAngle - angle * i / segments;
            getPoint(i + 1).local.set(MathUtils.sinDeg(a) * radius, -MathUtils.cosDeg(a) * radius, 0);
        }

        float refX = (region.getU2() - region.getU()) / 2;
        float refY = (region.getV2() - region.getV()) / 2;
        float refU = region.getU() + refX;
        float refV = region.getV() + refY;
        for (int i = 0; i < segments; i++) {
            Part t = getPart(i);
            for (int k = 0; k < 3; k++) {
                Vector3 p = getPoint(t.indices[k]).local;
                t.uvs[k * 2] = refU + (p.x / radius) * refX;
                t.uvs[k * 2 + 1] = refV - (p.y / radius) * refY;
            }
        }

        super.rebuild();
    }
}
