/*
 * Adds separately tintable copies of faces to a tapered box. With an inner region, two opposite
 * lateral quads are duplicated and their u span is narrowed to match the taper: left and right
 * when the box is wider in x than in y, otherwise top and bottom. With an ends region, the last
 * original part is duplicated too. Copies are appended after the five original parts. The colour
 * setters touch only parts 0–4, while tintFaces colours only the copies.
 */
package com.lannedor.radial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.lannedor.scene.MeshModel;

import java.util.ArrayList;

public class TintedTaperedBox extends TaperedBox {
    public ArrayList<MeshModel.Part> coloredFaces = new ArrayList<MeshModel.Part>();

    public TintedTaperedBox(float taperX, float taperY, Vector3 size, TextureRegion front, TextureRegion side, TextureRegion inner ,TextureRegion ends) {
        // Uses the five-region form. With side and front both non-null, the parts are left, top,
        // right, bottom, front at 0–4, which the indices below assume.
        super(taperX, taperY, size, front, side);

        addCapFaces(inner,ends);
    }

    private void addCapFaces(TextureRegion color1, TextureRegion color2) {
        // Taken before any copies are added, so it still names the last original part (the front
        // quad when front is non-null) after the inner copies are appended.
        int faceCap2Id = getPartCount() - 1;

        MeshModel.Part faceCap1a=null;
        MeshModel.Part faceCap1b=null;
        MeshModel.Part faceCap2=null;

        if (color1 != null) {
            if (position.x > position.y) {
                faceCap1a = getPart(0);
                faceCap1b = getPart(2);
            } else {
                faceCap1a = getPart(1);
                faceCap1b = getPart(3);
            }

            // Each copy's third and fourth corners are points among 0–3, the layer that rebuild
            // insets by the tapers.
            faceCap1a = addPart(faceCap1a.copy().setRegion(color1));
            faceCap1b = addPart(faceCap1b.copy().setRegion(color1));

            if (position.x > position.y) {
                // adjust uv on face 1
                float halfRawAdjust = (color1.getU2() - color1.getU()) * (taperY / 2);
                // Left and right faces span y, so their narrowed edge shrinks by taperY. With a
                // region 0.5 wide in u and taperY 0.2, halfRawAdjust is 0.5 * 0.1 = 0.05. It is
                // subtracted from uvs[4] and added to uvs[6], a total change of 0.1.
                faceCap1a.uvs[4] -= halfRawAdjust;
                faceCap1a.uvs[6] += halfRawAdjust;

                // adjust uv on face 2
                faceCap1b.uvs[4] -= halfRawAdjust;
                faceCap1b.uvs[6] += halfRawAdjust;
            } else {
                // adjust uv on face 1
                float halfRawAdjust = (color1.getU2() - color1.getU()) * (taperX / 2);
                // Top and bottom faces span x, so taperX sets their adjustment the same way.
                faceCap1b.uvs[4] -= halfRawAdjust;
                faceCap1b.uvs[6] += halfRawAdjust;

                // adjust uv on face 2
                faceCap1a.uvs[4] -= halfRawAdjust;
                faceCap1a.uvs[6] += halfRawAdjust;
            }

            coloredFaces.add(faceCap1a);
            coloredFaces.add(faceCap1b);
        }

        if (color2 != null) {
            faceCap2 = getPart(faceCap2Id);
            faceCap2 = addPart(faceCap2.copy().setRegion(color2));
            coloredFaces.add(faceCap2);
        }

        update(0);
    }

    @Override
    public void setColor(Color color) {
        float packedColor = color.toFloatBits();

        // Loops over parts 0–4 only, so the appended copies keep the tint set by tintFaces. This
        // needs at least five parts, as the constructor gives when side and front are non-null.
        for (int i = 0; i < 5; i++) {
            MeshModel.Part f1 = parts.get(i);
            f1.color.set(color);
            f1.packedColor = packedColor;
        }

        // The refresh runs only while verticesDirty is clear; the new packed colours are stored on
        // the parts either way.
        if (!verticesDirty) refreshColors();
    }

    public void tintFaces(Color color) {
        for(MeshModel.Part f:coloredFaces) {
            f.setColor(color);
        }

        if (!verticesDirty) refreshColors();
    }

    @Override
    public void setColorRgb(float r, float g, float b) {
        Color color = new Color(r, g, b, 1);
        float packedColor = color.toFloatBits();

        for (int i = 0; i < 5; i++) {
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

        for (int i = 0; i < 5; i++) {
            MeshModel.Part f1 = parts.get(i);
            f1.color.set(color);
            f1.packedColor = packedColor;
        }

        if (!verticesDirty) refreshColors();
    }

    @Override
    public void setAlpha(float alpha) {
        for (int i = 0; i < 5; i++) {
            MeshModel.Part f1 = parts.get(i);
            // Only alpha changes, so each part repacks its own colour.
            f1.color.a = alpha;
            f1.packedColor = f1.color.toFloatBits();
        }

        if (!verticesDirty) refreshColors();
    }
}
