/*
 * Extends the cylinder with two extra faces that can be tinted apart from the body. One is a copy
 * of the first side quad textured with color1; the other is a quad across the top cap textured
 * with color2. They are appended after the sides and cap triangles. The colour setters loop only
 * over the first 2 * segments parts and so leave the extra faces alone, while tintFaces colours
 * only them.
 */
package com.lannedor.radial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.MeshModel;

import java.util.ArrayList;

public class TintedCylinder extends Cylinder {
    /**
     * Holds the two appended parts, the side-quad copy and the cap quad, for tintFaces.
     */
    ArrayList<MeshModel.Part> capFaces = new ArrayList<MeshModel.Part>();

    public TintedCylinder(float taper, float radius, float height, int divisions, TextureRegion capRegion, TextureRegion sideRegion, TextureRegion color1, TextureRegion color2) {
        super(taper, radius, height, divisions, capRegion, sideRegion);

        addCapFaces(color1,color2);
    }

    private void addCapFaces(TextureRegion color1, TextureRegion color2) {
        update(0);

        MeshModel.Part faceCap1 = addPart(getPart(0).copy().setRegion(color1));

        // The copy shares part 0's indices: bottom points segments - 1 and 0, then top points
        // segments and 2 * segments - 1.
        Vector3 v0 = getPoint(faceCap1.indices[0]).local;
        Vector3 v1 = getPoint(faceCap1.indices[1]).local;
        Vector3 v2 = getPoint(faceCap1.indices[2]).local;
        Vector3 v3 = getPoint(faceCap1.indices[3]).local;
        
        // narrow the uv span to match the tapered copy of the first side face
        float scale =(v2.x-v3.x)/(v1.x-v0.x);

        // scale is the top edge's x span over the bottom edge's, which is 1 - taper because both
        // rings use the same angles. With taper 0.25 and a region 0.2 wide in u, halfRawAdjust is
        // (0.2 - 0.15) / 2 = 0.025. That amount is taken from uvs[4] and added to uvs[6].
        float fullU = color1.getU2() - color1.getU();
        float halfRawAdjust = (fullU - scale * fullU) / 2;
        
        faceCap1.uvs[4] -= halfRawAdjust;
        faceCap1.uvs[6] += halfRawAdjust;

        capFaces.add(faceCap1);

        // Part segments is the first cap triangle and part segments + segments / 2 is the one
        // halfway round, so this relies on capRegion being non-null. For segments = 10 the quad
        // joins top points 19, 10, 14 and 15.
        MeshModel.Part face1Top1 = getPart(segments);
        MeshModel.Part face1Top2 = getPart(segments + segments / 2);

        // The normal is a new copy of the first cap triangle's center vector, so later changes to
        // that vector do not reach it.
        MeshModel.QuadPart faceRing = new QuadPart(face1Top1.indices[1], face1Top1.indices[2], face1Top2.indices[1], face1Top2.indices[2], face1Top1.center.cpy(), color2);
        addPart(faceRing);

        capFaces.add(faceRing);
    }

    @Override
    public void setColor(Color color) {
        float packedColor = color.toFloatBits();

        int vertices = segments + segments;
        // Only the sides and cap triangles (part indices below 2 * segments) take the colour; the
        // two tinted parts keep theirs.
        for (int i = 0; i < vertices; i++) {
            MeshModel.Part f1 = parts.get(i);
            f1.color.set(color);
            f1.packedColor = packedColor;
        }

        // The vertex colour refresh runs only while verticesDirty is clear; the parts hold the new
        // packed colour either way.
        if (!verticesDirty) refreshColors();
    }

    /**
     * Turns the cylinder about its axis so the tinted face sits at the given angle in degrees,
     * counter-clockwise from -y.
     */
    public void setLength(float degrees) {
        setRotationZ(degrees);
    }

    public void tintFaces(Color color) {
        // Touches only the two appended parts.
        for (MeshModel.Part f : capFaces)
            f.setColor(color);

        if (!verticesDirty) refreshColors();
    }

    @Override
    public void setColorRgb(float r, float g, float b) {
        Color color = new Color(r, g, b, 1);
        float packedColor = color.toFloatBits();

        int vertices = segments + segments;
        for (int i = 0; i < vertices; i++) {
            MeshModel.Part f1 = parts.get(i);
            f1.color.set(color);
            f1.packedColor = packedColor;
        }

        if (!verticesDirty) refreshColors();
    }

    @Override
    public void setColorRgba(float r, float g, float b, float a) {
        Color color = new Color(r, g, b, a);
        float packedColor = color.toFloatBits();

        int vertices = segments + segments;
        for (int i = 0; i < vertices; i++) {
            MeshModel.Part f1 = parts.get(i);
            f1.color.set(color);
            f1.packedColor = packedColor;
        }

        if (!verticesDirty) refreshColors();
    }

    @Override
    public void setAlpha(float alpha) {
        int vertices = segments + segments;
        for (int i = 0; i < vertices; i++) {
            MeshModel.Part f1 = parts.get(i);
            // Only alpha changes, so each part repacks its own colour rather than sharing one
            // packed value.
            f1.color.a = alpha;
            f1.packedColor = f1.color.toFloatBits();
        }

        if (!verticesDirty) refreshColors();
    }
}
