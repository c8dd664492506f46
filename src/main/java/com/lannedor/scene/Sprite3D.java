/*
 * Builds the vertex and index arrays of a flat textured quad in 3D space from a TextureRegion and
 * hands them to a MeshBatch through MeshSource. Each vertex takes 9 floats: position, normal,
 * packed color and u/v. Single-sided quads use 4 vertices and 6 indices; double-sided ones add 4
 * back vertices, for 8 and 12. Size, pivot and side changes set dirty so update() rebuilds corners
 * and buffers; rotation and scale set transformDirty so update() only reruns the transform;
 * position and color setters patch the existing array. update() must run once before the arrays
 * are read, since both start null.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector3;

public class Sprite3D extends TextureRegion implements MeshSource {


    //temp vectors
    public static Vector3 temp = new Vector3();

    /**
     * Untransformed quad corners relative to origin, recomputed by rebuildMesh2 and run through
     * the transform in rebuildMesh.
     */
    private Vector3 bottomLeft;
    private Vector3 bottomRight;
    private Vector3 topRight;
    private Vector3 topLeft;
    private Vector3 normal;
    private Vector3 backNormal;
    /**
     * Quad extent in world units; z is set to 0 and no setter changes it.
     */
    private Vector3 size;
    /**
     * Pivot measured from the bottom-left corner; corners are placed at minus origin, so the
     * default of half the size centers the quad on its position.
     */
    private Vector3 origin;
    /**
     * Packed form of color written into each vertex; only the color setters recompute it, so
     * editing the object returned by getColor does not reach the vertices.
     */
    private float colorBits;
    private Color color;

    /**
     * Interleaved vertex data with stride 9: offsets 0-2 position, 3-5 normal, 6 packed color, 7-8
     * u/v. Null until the first rebuildMesh2.
     */
    private float[] vertices;
    private short[] indices;

    private int floatCount;
    private int indexCount;
    Transform transform;

    private int vertexCount;
    private boolean doubleSided = false;
    /**
     * dirty forces a full rebuild of corners and buffers on the next update; transformDirty only
     * reruns the transform into the existing buffer. Starting dirty makes the first update
     * allocate everything.
     */
    private boolean dirty = true;
    private boolean transformDirty = false;
    /**
     * Texture region for the back face; when null, the back reuses this region.
     */
    private TextureRegion backRegion = null;



    /**
     * Returned by getFlags as this quad's flags for the batch; defaults to back-face culling.
     */
    private int cullFace = GL20.GL_BACK;

    private Sprite3D() {
    }

    public Sprite3D(Texture texture) {
        super(texture);
        initBuffers();
    }

    public Sprite3D(Texture texture, float srcX, float srcY, float srcWidth, float srcHeight) {
        super(texture, srcX, srcY, srcWidth, srcHeight);
        initBuffers();
    }


    public Sprite3D(TextureRegion region) {
        super(region);
        initBuffers();
    }

    private void initBuffers() {

        // Size defaults to the region's pixel dimensions and origin to half of it; a 64x32 region
        // gives size (64,32,0) and origin (32,16,0).
        size = new Vector3(getRegionWidth(), getRegionHeight(), 0);
        origin = new Vector3(size.x / 2, size.y / 2, 0);

        color = new Color(1, 1, 1, 1);
        colorBits = color.toFloatBits();

        bottomLeft = new Vector3();
        bottomRight = new Vector3();
        topRight = new Vector3();
        topLeft = new Vector3();

        normal = new Vector3(0, 0, 1);

        // Counts for the single-sided layout, 4 vertices of 9 floats and two triangles;
        // rebuildMesh2 resets them whenever sidedness changes.
        vertexCount = 4;
        floatCount = vertexCount * 9;
        indexCount = 6;


        transform = new Transform();
    }

    /**
     * Full rebuild: derives the four corners from size and origin, resizes the index and vertex
     * arrays for the current sidedness, then fills them via rebuildMesh. With size (64,32) and
     * origin (32,16) the corners are bottom-left (-32,-16,0), bottom-right (32,-16,0), top-right
     * (32,16,0) and top-left (-32,16,0).
     */
    private void rebuildMesh2() {

        bottomLeft.set(-origin.x, -origin.y, -origin.z);
        topRight.set(size.x - origin.x, size.y - origin.y, -origin.z);
        bottomRight.set(topRight.x, bottomLeft.y, bottomLeft.z);
        topLeft.set(bottomLeft.x, topRight.y, bottomLeft.z);


        if (doubleSided) {
            if (backNormal == null) {
                backNormal = new Vector3(0, 0, -1);
            }
            vertexCount = 8;
            floatCount = vertexCount * 9;

            // Indices are reallocated only when the layout changes; back triangles 4,5,6 and 6,7,4
            // use the back vertices, whose reversed order makes them wind the opposite way.
            if (indices == null || indexCount != 12) {
                indices = new short[]{0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4};
                indexCount = 12;
            }
        } else {
            vertexCount = 4;
            floatCount = vertexCount * 9;

            if (indices == null || indexCount != 6) {
                indices = new short[]{0, 1, 2, 2, 3, 0};
                indexCount = 6;
            }
        }


        // A length mismatch means sidedness changed; the fresh array is fully written by
        // rebuildMesh below.
        if (vertices == null) {
            vertices = new float[floatCount];
        } else if (vertices.length != floatCount) {
            vertices = new float[floatCount];
        }


        rebuildMesh();


        // Clearing both flags is valid here because rebuildMesh has already applied the current
        // transform.
        dirty = false;
        transformDirty = false;
    }

    /**
     * Writes the front four vertices at offsets 0, 9, 18 and 27 and, if double-sided, the back
     * four at 36, 45, 54 and 63. Normals get only the rotations, while corners get scale, rotation
     * and translation through transform.transform.
     */
    private void rebuildMesh() {

        transform.applyRotations(temp.set(normal));
        putVector(temp, 3);
        putVector(temp, 12);
        putVector(temp, 21);
        putVector(temp, 30);


        transform.transform(temp.set(bottomLeft));
        putVector(temp, 0);
        transform.transform(temp.set(bottomRight));
        putVector(temp, 9);
        transform.transform(temp.set(topRight));
        putVector(temp, 18);
        transform.transform(temp.set(topLeft));
        putVector(temp, 27);


        putFloat(colorBits, 6);
        putFloat(colorBits, 15);
        putFloat(colorBits, 24);
        putFloat(colorBits, 33);


        // u/v go at offset 7 of each vertex: left corners get U, right corners U2, bottom corners
        // V2 and top corners V.
        putPair(getU(), getV2(), 7);
        putPair(getU2(), getV2(), 16);
        putPair(getU2(), getV(), 25);
        putPair(getU(), getV(), 34);


        // Back vertices copy the already transformed front positions, so they must be written
        // after the front ones; the order bottom-right, bottom-left, top-left, top-right reverses
        // the winding. Each gets the same u/v as the front vertex at its position, so seen from
        // behind the image reads mirrored.
        if (doubleSided) {

            transform.applyRotations(temp.set(backNormal));
            TextureRegion back = backRegion == null ? this : backRegion;
            putTriple(vertices[9], vertices[10], vertices[11], 36); //bottom right
            putVector(temp, 39);
            putFloat(colorBits, 42);
            putPair(back.getU2(), back.getV2(), 43);           //mirror first
            putTriple(vertices[0], vertices[1], vertices[2], 45); //bottom left
            putVector(temp, 48);
            putFloat(colorBits, 51);
            putPair(back.getU(), back.getV2(), 52);
            putTriple(vertices[27], vertices[28], vertices[29], 54);  //top left
            putVector(temp, 57);
            putFloat(colorBits, 60);
            putPair(back.getU(), back.getV(), 61);
            putTriple(vertices[18], vertices[19], vertices[20], 63); //top right
            putVector(temp, 66);
            putFloat(colorBits, 69);
            putPair(back.getU2(), back.getV(), 70);
        }

    }

    /**
     * Writes the current color into the existing vertex buffer; only valid while the
     * buffer layout is up to date (not dirty).
     */
    private void updateColors() {
        putFloat(colorBits, 6);
        putFloat(colorBits, 15);
        putFloat(colorBits, 24);
        putFloat(colorBits, 33);

        // Back-face colors sit at offset 6 of vertices 4 to 7.
        if (doubleSided) {

            putFloat(colorBits, 42);
            putFloat(colorBits, 51);
            putFloat(colorBits, 60);
            putFloat(colorBits, 69);

        }
    }

    /**
     * Rebuilds lazily: dirty takes precedence because the full rebuild also reapplies the
     * transform; otherwise a transform change alone reruns rebuildMesh on the existing arrays.
     */
    public void update(float deltaTime) {

        if (dirty) {
            rebuildMesh2();
        } else if (transformDirty) {
            rebuildMesh();
            transformDirty = false;
        }
    }

    /**
     * Hands this quad to the batch, which reads the arrays through MeshSource; update() should run
     * first so they are current.
     */
    public void render(MeshBatch renderBatch, Environment environment) {
        renderBatch.batchRenderable(this, environment);
    }

    public float getX() {
        return transform.getTranslationX();
    }

    public float getY() {
        return transform.getTranslationY();
    }

    public float getZ() {
        return transform.getTranslationZ();
    }

    public Vector3 getPosition() {
        return transform.getTranslation();
    }


    /**
     * Shifts position components (every 9th float from index 0) by the change in translation
     * instead of rebuilding. Before the first rebuild vertices is null, so only the stored
     * translation changes and rebuildMesh applies it later.
     */
    public void setX(float x) {
        transform.translateVerticesX(x, vertices, 9);
    }

    public void setY(float y) {
        transform.translateVerticesY(y, vertices, 9);
    }

    public void setZ(float z) {
        transform.translateVerticesZ(z, vertices, 9);
    }

    public void setPositionXY(float x, float y) {
        transform.translateVerticesXY(x, y, vertices, 9);
    }

    public void setPosition(float x, float y, float z) {
        transform.translateVerticesXYZ(x, y, z, vertices, 9);
    }

    public void setPosition(Vector3 position) {
        transform.translateVerticesXYZ(position.x, position.y, position.z, vertices, 9);
    }

    public float getWidth() {
        return size.x;
    }

    public float getHeight() {
        return size.y;
    }

    public float getDepth() {
        return 0;
    }


    /**
     * A width change moves corners, so it waits for the full rebuild in update().
     */
    public void setWidth(float width) {
        size.x = width;
        dirty = true;
    }

    public void setHeight(float height) {
        size.y = height;
        dirty = true;
    }

    /**
     * The quad is flat: depth is neither stored nor used, and setSize passes on only width and
     * height.
     */
    public void setDepth(float depth) {
    }

    public void setWidthAndHeight(float width, float height) {
        size.x = width;
        size.y = height;
        dirty = true;
    }

    public void setSize(float width, float height, float depth) {
        setWidthAndHeight(width, height);
    }



    public float getScaleX() {
        return transform.getScaleX();
    }

    public float getScaleY() {
        return transform.getScaleY();
    }

    public float getScaleZ() {
        return transform.getScaleZ();
    }

    public float getRotationX() {
        return transform.getRotationX();
    }

    public float getRotationY() {
        return transform.getRotationY();
    }

    public float getRotationZ() {
        return transform.getRotationZ();
    }


    public int getRotationOrder() {
        return transform.getRotationOrder();
    }

    public void setRotationOrder(int rotationOrder) {
        transform.setRotationOrder(rotationOrder);
    }


    /**
     * Rotation and scale only mark the transform dirty; corners and buffer sizes stay, so update()
     * just reruns them through the transform.
     */
    public void setRotationX(float degrees) {
        transform.setRotationX(degrees);
        transformDirty = true;
    }

    public void setRotationY(float degrees) {
        transform.setRotationY(degrees);
        transformDirty = true;

    }

    public void setRotationZ(float degrees) {
        transform.setRotationZ(degrees);
        transformDirty = true;
    }

    public void setRotationAngles(float xDegrees, float yDegrees, float zDegrees) {
        transform.setRotation(xDegrees, yDegrees, zDegrees);
        transformDirty = true;
    }

    public void setScaleX(float scaleX) {
        transform.setScaleX(scaleX);
        transformDirty = true;
    }

    public void setScaleY(float scaleY) {
        transform.setScaleY(scaleY);
        transformDirty = true;
    }

    public void setScaleZ(float scaleZ) {
        transform.setScaleZ(scaleZ);
        transformDirty = true;
    }

    public void setScaleXY(float scaleX, float scaleY) {
        transform.setScale(scaleX, scaleY);
        transformDirty = true;
    }

    public void setScale(float scaleX, float scaleY, float scaleZ) {
        transform.setScale(scaleX, scaleY, scaleZ);
        transformDirty = true;
    }

    public void setScale(Vector3 scale) {
        transform.setScale(scale);
        transformDirty = true;
    }

    public void setScale(float scale) {
        transform.setScale(scale);
        transformDirty = true;
    }

    public void setRotationAngles(Vector3 rotation) {
        transform.setRotation(rotation);
        transformDirty = true;
    }


    public float getHalfWidth() {
        return origin.x;
    }

    public float getHalfHeight() {
        return origin.y;
    }

    public float getHalfDepth() {
        return origin.z;
    }

    /**
     * Moves the pivot, not the extent: with width 64, a half width of 10 puts the left edge at -10
     * and the right edge at 54.
     */
    public void setHalfWidth(float halfWidth) {
        origin.x = halfWidth;
        dirty = true;
    }

    public void setHalfHeight(float halfHeight) {
        origin.y = halfHeight;
        dirty = true;
    }

    public void setHalfDepth(float halfDepth) {
        origin.z = halfDepth;
        dirty = true;
    }

    public void setHalfWidthAndHeight(float halfWidth, float halfHeight) {
        origin.x = halfWidth;
        origin.y = halfHeight;
        dirty = true;
    }

    public void setHalfSize(float halfWidth, float halfHeight, float halfDepth) {
        origin.set(halfWidth, halfHeight, halfDepth);
        dirty = true;
    }

    /**
     * Switching sides changes buffer sizes, so it needs the full rebuild.
     */
    public void setDoubleSided(boolean enabled) {
        doubleSided = enabled;
        dirty = true;
    }


    public Color getColor() {
        return color;
    }

    /**
     * While dirty, only colorBits is stored and the next full rebuild writes it into every vertex;
     * otherwise the buffer is patched right away.
     */
    public void setColor(Color color) {
        this.color.set(color);
        colorBits = color.toFloatBits();

        if (!dirty) {
            updateColors();
        }
    }

    public void setColorRgb(float r, float g, float b) {
        this.color.r = r;
        this.color.g = g;
        this.color.b = b;
        colorBits = color.toFloatBits();

        if (!dirty) {
            updateColors();
        }
    }

    public void setColorRgba(float r, float g, float b, float a) {
        this.color.set(r, g, b, a);
        colorBits = color.toFloatBits();

        if (!dirty) {
            updateColors();
        }
    }


    public float getAlpha() {
        return color.a;
    }

    public void setAlpha(float a) {
        this.color.a = a;
        colorBits = color.toFloatBits();

        if (!dirty) {
            updateColors();
        }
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


    /**
     * The batch receives the cull-face setting as this source's flags.
     */
    @Override
    public int getFlags() {
        return cullFace;
    }

    public void setCullFace(int cullFace) {
        this.cullFace = cullFace;
    }


    /**
     * These write helpers index vertices directly, so it must be allocated and long enough for the
     * offset.
     */
    private void putFloat(float v, int index) {

        vertices[index] = v;
    }


    private void putPair(float v1, float v2, int index) {

        vertices[index] = v1;
        vertices[index + 1] = v2;
    }

    private void putTriple(float v1, float v2, float v3, int index) {

        vertices[index++] = v1;
        vertices[index++] = v2;
        vertices[index++] = v3;
    }

    private void putVector(Vector3 v, int index) {

        vertices[index++] = v.x;
        vertices[index++] = v.y;
        vertices[index++] = v.z;
    }
}
