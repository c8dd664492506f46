/*
 * Builds a textured six-sided box mesh from up to six TextureRegions and hands it to MeshBatch
 * through the MeshSource getters. Regions sit in fixed slots (front, left, top, right, bottom,
 * back). setRegions sizes the vertex and index arrays to the non-null regions, and the box's size
 * comes from region pixel sizes at construction. Size, half-size, scale and rotation setters only
 * mark the mesh dirty, and update rebuilds it: eight corners are computed, passed through the
 * Transform, and one quad is packed per face. Color setters instead patch the packed color floats
 * in place unless a rebuild is pending, while position setters give the vertex array straight to
 * the Transform.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector3;

public class TexturedBox implements MeshSource {
    /**
     * Static scratch vector shared by every instance; rebuildMesh overwrites it for each face
     * normal.
     */
    public static Vector3 tmp = new Vector3();

    Texture texture;
    /**
     * Created in initBuffers; the Transform is applied to the corners and normals on each rebuild.
     */
    Transform data;

    private Vector3 corner0, // front left bottom
            corner1, // front right bottom
            corner2, // front right top
            corner3, // front left top
            corner4, // back left bottom
            corner5, // back right bottom
            corner6, // back right top
            corner7; // back   left top

    private Vector3 size, halfSize;

    /**
     * Holds 9 floats per vertex and 4 vertices per present face, in the face order that
     * rebuildMesh writes.
     */
    private float[] vertices;
    private short[] indices;
    private int verticesLength;
    private int vertexCount;
    private int indexCount;

    /**
     * A slot's color is created white the first time that slot gets a region, and it stays even if
     * the region is later removed; colorBits caches each color packed with toFloatBits.
     */
    private Color[] colors = new Color[6];
    private float[] colorBits = new float[6];
    /**
     * Set whenever geometry or the face set changes; update rebuilds once and clears it, and the
     * color setters skip their in-place patch while it is set.
     */
    private boolean dirty = false;

    private int flags = 1029; // GL_BACK
    private int faceCount = 0;

    private TextureRegion[] regions = new TextureRegion[6]; // "front", "left", "top", "right", "bottom", "back"

    public TexturedBox(TextureRegion front, TextureRegion left, TextureRegion right,
                       TextureRegion bottom, TextureRegion top, TextureRegion back) {

        // The constructor's argument order differs from the slot order, so this array puts top in
        // slot 2 and right in slot 3. Regions must be set before initBuffers, which reads them to
        // find the size.
        setRegions(new TextureRegion[]{front, left, top, right, bottom, back});
        initBuffers();
    }

    public void setRegions(TextureRegion[] newRegions) {
        // Reset so that the count covers only the new non-null regions.
        faceCount = 0;

        for (int ri = 0; ri < newRegions.length; ri++) {
            regions[ri] = newRegions[ri];

            if(newRegions[ri] != null){
                // Only one texture is kept, so with several textures the last non-null region's
                // texture is the one that getTexture returns.
                texture = newRegions[ri].getTexture();
                faceCount++;

                // Existing colors are kept, so changing the face set does not reset the tint.
                if (colors[ri] == null){
                    colors[ri] = new Color(1f, 1f, 1f, 1f);
                    colorBits[ri] = colors[ri].toFloatBits();
                }
            }
        }

        // Example: five regions give 20 vertices, 180 floats and 30 indices.
        vertexCount = faceCount * 4;
        verticesLength = vertexCount * 9; //3 (position) + 3(normal) + 1(color) + 2(texUV)
        vertices = new float[verticesLength];

        indexCount = faceCount * 6;
        indices = new short[indexCount];

        if (indices.length > 0) {
            // The first quad becomes two triangles, 0-1-2 and 2-3-0. The loop copies each earlier
            // quad shifted by 4, so the second quad is 4,5,6,6,7,4.
            indices[0] = 0; indices[1] = 1; indices[2] = 2;
            indices[3] = 2; indices[4] = 3; indices[5] = 0;

            for (int t = 6; t < indices.length; t++){
                indices[t] = (short) (indices[t - 6] + 4);
            }
        }

        // The new vertex array stays zeroed until update runs rebuildMesh.
        dirty = true;
    }

    private void initBuffers() {
        // Size is read from the regions only when none exists yet; halfSize, the corners and the
        // Transform are recreated on every call.
        if (size == null) {
            size = new Vector3();

            if(regions[0] != null) {
                size.x = regions[0].getRegionWidth();
                size.y = regions[0].getRegionHeight();

            } else if(regions[5] != null) {
                size.x = regions[5].getRegionWidth();
                size.y = regions[5].getRegionHeight();
            }

            // Depth is the width of the first region among left, top, right and bottom; if none of
            // these is present, depth stays 0.
            for (int ri = 1; ri < 5 && ri < regions.length; ri++){
                if (regions[ri] != null){
                    size.z = regions[ri].getRegionWidth();
                    break;
                }
            }
        }

        // By default the half size is exactly half of the size, which centers the box on its
        // origin.
        halfSize = new Vector3(size.x / 2f, size.y / 2f, size.z / 2f);

        corner0 = new Vector3();
        corner1 = new Vector3();
        corner2 = new Vector3();
        corner3 = new Vector3();
        corner4 = new Vector3();
        corner5 = new Vector3();
        corner6 = new Vector3();
        corner7 = new Vector3();

        data = new Transform();
    }

    private void computeCorners() {
        // Each axis spans from -half to size - half: the front face lies at z = size.z -
        // halfSize.z and the back face at -halfSize.z.
        corner0.set(-halfSize.x, -halfSize.y, size.z - halfSize.z);
        corner2.set(size.x - halfSize.x, size.y - halfSize.y, corner0.z);

        corner1.set(corner2.x, corner0.y, corner0.z);
        corner3.set(corner0.x, corner2.y, corner0.z);
        corner4.set(corner0.x, corner0.y, -halfSize.z);
        corner6.set(corner2.x, corner2.y, corner4.z);

        corner5.set(corner6.x, corner4.y, corner4.z);
        corner7.set(corner4.x, corner6.y, corner4.z);
    }

    private void rebuildMesh() {
        computeCorners();

        // The corners are rebuilt untransformed before this step, so the Transform is applied once
        // per rebuild and never accumulates.
        data.transform(corner0);
        data.transform(corner1);
        data.transform(corner2);
        data.transform(corner3);

        data.transform(corner4);
        data.transform(corner5);
        data.transform(corner6);
        data.transform(corner7);

        int voffset = 0;

        // Faces are packed in the order back, left, top, right, bottom, front, and each takes 36
        // floats (4 vertices of 9). Absent faces take no space, so the offsets depend on which
        // slots are filled, and updateColors must walk the same order.
        if (regions[5] != null) {
            // The face's outward normal is rotated into tmp by data.applyRotations, then copied
            // into all four vertices.
            data.applyRotations(tmp.set(0, 0, -1));
            addFace(0, corner5, corner4, corner7, corner6, tmp, colorBits[5], regions[5]);
            voffset = 36;
        }

        if (regions[1] != null) {
            data.applyRotations(tmp.set(-1, 0, 0));
            addFace(voffset, corner4, corner0, corner3, corner7, tmp, colorBits[1], regions[1]);
            voffset += 36;
        }

        if (regions[2] != null) {
            data.applyRotations(tmp.set(0, 1, 0));
            addFace(voffset, corner3, corner2, corner6, corner7, tmp, colorBits[2], regions[2]);
            voffset += 36;
        }

        if (regions[3] != null) {
            data.applyRotations(tmp.set(1, 0, 0));
            addFace(voffset, corner1, corner5, corner6, corner2, tmp, colorBits[3], regions[3]);
            voffset += 36;
        }

        if (regions[4] != null) {
            data.applyRotations(tmp.set(0, -1, 0));
            addFace(voffset, corner4, corner5, corner1, corner0, tmp, colorBits[4], regions[4]);
            voffset += 36;
        }

        if (regions[0] != null) {
            data.applyRotations(tmp.set(0, 0, 1));
            addFace(voffset, corner0, corner1, corner2, corner3, tmp, colorBits[0], regions[0]);
        }
    }

    private void addFace(int voffset, Vector3 corner0, Vector3 corner1, Vector3 corner2, Vector3 corner3,
                         Vector3 direction, float color, TextureRegion region) {

        // Every caller passes the untransformed corners as bottom-left, bottom-right, top-right,
        // top-left seen from outside the face. That makes them counterclockwise, matching the
        // 0-1-2, 2-3-0 index pattern.
        vertices[voffset++] = corner0.x;
        vertices[voffset++] = corner0.y;
        vertices[voffset++] = corner0.z;
        vertices[voffset++] = direction.x;
        vertices[voffset++] = direction.y;
        vertices[voffset++] = direction.z;
        vertices[voffset++] = color;
        // In libGDX v2 is the region's bottom edge, so the lower corners get v2 and the image
        // appears upright.
        vertices[voffset++] = region.getU();
        vertices[voffset++] = region.getV2();

        vertices[voffset++] = corner1.x;
        vertices[voffset++] = corner1.y;
        vertices[voffset++] = corner1.z;
        vertices[voffset++] = direction.x;
        vertices[voffset++] = direction.y;
        vertices[voffset++] = direction.z;
        vertices[voffset++] = color;
        vertices[voffset++] = region.getU2();
        vertices[voffset++] = region.getV2();

        vertices[voffset++] = corner2.x;
        vertices[voffset++] = corner2.y;
        vertices[voffset++] = corner2.z;
        vertices[voffset++] = direction.x;
        vertices[voffset++] = direction.y;
        vertices[voffset++] = direction.z;
        vertices[voffset++] = color;
        vertices[voffset++] = region.getU2();
        vertices[voffset++] = region.getV();

        vertices[voffset++] = corner3.x;
        vertices[voffset++] = corner3.y;
        vertices[voffset++] = corner3.z;
        vertices[voffset++] = direction.x;
        vertices[voffset++] = direction.y;
        vertices[voffset++] = direction.z;
        vertices[voffset++] = color;
        vertices[voffset++] = region.getU();
        vertices[voffset++] = region.getV();
    }

    /**
     * Overwrites only the packed color float at offset 6 of each 9-float vertex. It walks non-null
     * slots in the order rebuildMesh packs them and leaves positions, normals and UVs as they are.
     */
    private void updateColors() {
        // Offset 6 is the color float of the first vertex; each step of 9 reaches the next
        // vertex's color, four times per face.
        int voffset = 6;

        for (int ri : new int[]{5, 1, 2, 3, 4, 0}) {
            if (regions[ri] != null) {
                putVertex(colorBits[ri], voffset);

                voffset += 9;
                putVertex(colorBits[ri], voffset);
                voffset += 9;

                putVertex(colorBits[ri], voffset);
                voffset += 9;

                putVertex(colorBits[ri], voffset);
                voffset += 9;
            }
        }
    }

    public void update(final float delta) {
        // The rebuild is lazy, so several setter calls in one frame cost a single rebuild.
        if(dirty){
            rebuildMesh();
            dirty = false;
        }
    }

    public void render(final MeshBatch renderBatch, final Environment environment) {
        // The batch reads vertices, indices, texture and flags back through the MeshSource
        // getters.
        renderBatch.batchRenderable(this, environment);
    }

    public float getX() {
        return data.getTranslationX();
    }

    public float getY() {
        return data.getTranslationY();
    }

    public float getZ() {
        return data.getTranslationZ();
    }

    /**
     * The y of the box's middle: it spans getY() - getHalfHeight() up by getHeight().
     */
    public float getCenterY() {
        // With the default half height this is just getY(): for example 10 and 5 give getY() - 5 +
        // 5. It differs only after a half-size setter has moved the box off its origin.
        return getY() - getHalfHeight() + getHeight() / 2f;
    }

    public Vector3 getPosition() {
        return data.getTranslation();
    }

    public void setX(float value) {
        // Unlike the other geometry setters, the position setters do not set dirty; they pass the
        // current vertex array and its 9-float stride to data instead.
        data.translateVerticesX(value, vertices, 9);
    }

    public void setY(float value) {
        data.translateVerticesY(value, vertices, 9);
    }

    public void setZ(float value) {
        data.translateVerticesZ(value, vertices, 9);
    }

    public void setPositionXY(float x, float y){
        data.translateVerticesXY(x, y, vertices, 9);
    }

    public void setPosition(float x, float y, float z) {
        data.translateVerticesXYZ(x, y, z, vertices, 9);
    }

    public void setPosition(Vector3 pos) {
        data.translateVerticesXYZ(pos.x, pos.y, pos.z, vertices, 9);
    }

    public float getWidth() {
        return size.x;
    }

    public float getHeight() {
        return size.y;
    }

    public float getDepth() {
        return size.z;
    }

    /**
     * Changes size only and leaves halfSize as it was, so the box grows on the positive side:
     * width 10 to 20 with half width 5 spans -5..15.
     */
    public void setWidth(float width){
        size.x = width;
        dirty = true;
    }

    public void setHeight(float height){
        size.y = height;
        dirty = true;
    }

    public void setDepth(float depth){
        size.z = depth;
        dirty = true;
    }

    public void setWidthAndHeight(float width, float height){
        size.x = width;
        size.y = height;
        dirty = true;
    }

    public void setSize(float width, float height, float depth){
        size.x = width;
        size.y = height;
        size.z = depth;
        dirty = true;
    }

    public float getScaleX() {
        return data.getScaleX();
    }

    public float getScaleY() {
        return data.getScaleY();
    }

    public float getScaleZ() {
        return data.getScaleZ();
    }

    public void setScaleX(float scaleX){
        // Scale and rotation live in data and reach the vertices only through the next rebuild.
        data.setScaleX(scaleX);
        dirty = true;
    }

    public void setScaleY(float scaleY){
        data.setScaleY(scaleY);
        dirty = true;
    }

    public void setScaleZ(float scaleZ){
        data.setScaleZ(scaleZ);
        dirty = true;
    }

    public void setScaleXY(float scaleX, float scaleY){
        data.setScale(scaleX, scaleY);
        dirty = true;
    }

    public void setScale(float scaleX, float scaleY, float scaleZ){
        data.setScale(scaleX, scaleY, scaleZ);
        dirty = true;
    }

    public void setScale(float scale) {
        data.setScale(scale);
        dirty = true;
    }

    public float getRotationX() {
        return data.getRotationX();
    }

    public float getRotationY() {
        return data.getRotationY();
    }

    public float getRotationZ() {
        return data.getRotationZ();
    }

    public int getRotationOrder() {
        return data.getRotationOrder();
    }

    public void setRotationX(float degrees){
        data.setRotationX(degrees);
        dirty = true;
    }

    public void setRotationY(float degrees){
        data.setRotationY(degrees);
        dirty = true;
    }

    public void setRotationZ(float degrees){
        data.setRotationZ(degrees);
        dirty = true;
    }

    public void setRotationAngles(float rx, float ry, float rz) {
        data.setRotation(rx, ry, rz);
        dirty = true;
    }

    public float getHalfWidth() {
        return halfSize.x;
    }

    public float getHalfHeight() {
        return halfSize.y;
    }

    public float getHalfDepth() {
        return halfSize.z;
    }

    /**
     * Changes halfSize only, which keeps the box's extent but shifts it against the origin: width
     * 10 with half width 2 spans -2..8.
     */
    public void setHalfWidth(float width) {
        halfSize.x = width;
        dirty = true;
    }

    public void setHalfHeight(float height){
        halfSize.y = height;
        dirty = true;
    }

    public void setHalfDepth(float depth){
        halfSize.z = depth;
        dirty = true;
    }

    public void setHalfWidthAndHeight(float width, float height){
        halfSize.x = width;
        halfSize.y = height;
        dirty = true;
    }

    public void setHalfSize(float width, float height, float depth) {
        halfSize.set(width, height, depth);
        dirty = true;
    }

    public Color getColor() {
        // Returns the Color object stored for the first slot that has one. Editing it in place
        // refreshes neither colorBits nor the vertices; it returns null when no slot has a color.
        for (Color col: colors) {
            if(col != null){
                return col;
            }
        }

        return null;
    }

    public void setColor(Color color) {
        // The color is applied to every slot that has one, including slots whose region is now
        // null; updateColors does not write those slots into the vertices.
        float bits = color.toFloatBits();

        for (int ci = 0; ci < colors.length; ci++){
            if (colors[ci] != null) {
                colors[ci].set(color);
                colorBits[ci] = bits;
            }
        }

        // While dirty, the vertices may not yet match the face set, and the pending rebuild packs
        // colorBits anyway.
        if (!dirty) {
            updateColors();
        }
    }

    public void setColorRgb(float r, float g, float b){
        // Alpha is fixed at 1.
        Color color = new Color(r, g, b, 1f);
        float bits = color.toFloatBits();

        for (int ci = 0; ci < colors.length; ci++) {
            if (colors[ci] != null) {
                colors[ci].set(color);
                colorBits[ci] = bits;
            }
        }

        if (!dirty) {
            updateColors();
        }
    }

    public void setColorRgba(float r, float g, float b, float a){
        Color color = new Color(r, g, b, a);
        float bits = color.toFloatBits();

        for (int ci = 0; ci < colors.length; ci++) {
            if (colors[ci] != null) {
                colors[ci].set(color);
                colorBits[ci] = bits;
            }
        }

        if (!dirty) {
            updateColors();
        }
    }

    public float getAlpha() {
        // Alpha of the first slot that has a color, or 1 when no slot has one.
        for (Color col: colors) {
            if(col != null){
                return col.a;
            }
        }

        return 1f;
    }

    public void setAlpha(float alpha) {
        for (int ci = 0; ci < colors.length; ci++) {
            if (colors[ci] != null) {
                // Only alpha changes here; each slot keeps its own RGB.
                colors[ci].a = alpha;
                colorBits[ci] = colors[ci].toFloatBits();
            }
        }

        if (!dirty) {
            updateColors();
        }
    }

    @Override
    public Texture getTexture() {
        return texture;
    }

    @Override
    public float[] getVertexData() {
        return vertices;
    }

    @Override
    public short[] getIndexData() {
        return indices;
    }

    @Override
    public int getVertexCount() {
        return vertexCount;
    }

    @Override
    public int getIndexCount() {
        return indexCount;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    /**
     * The index is a position in the float array, not a vertex number.
     */
    private void putVertex(final float data, final int vertexIndex) {
        vertices[vertexIndex] = data;
    }
}
