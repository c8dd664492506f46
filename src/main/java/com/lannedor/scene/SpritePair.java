/*
 * Pairs two TextureSprite shapes, built from two libGDX Sprites, and presents them as one BoxShape
 * that shows one of them at a time. Transform, size, half size, scale, rotation and colour setters
 * go to both shapes so they stay in step, while most getters read the primary shape. The on state
 * set through setOn picks which shape render draws and whose vertex and index data and counts are
 * reported. Both shapes are updated each frame. Drag, input, hit shape and listener values are
 * kept in the pair's own fields, not in the wrapped shapes.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

public class SpritePair implements BoxShape {
    Object userData;
    int order = -1;
    int slot = -1;
    int blendMode = 0;
    boolean visible = true;
    boolean mirrored = false;
    short flags = 0;
    BoxShape.PointFilter behavior = null;
    BoxShape.Filter listener = null;
    String name = null;
    /**
     * Both start at zero, so a drag point set before any anchor is measured from the zero vector.
     */
    Vector3 delta = new Vector3();
    Vector3 previous = new Vector3();
    boolean selected = false;
    boolean hovered = false;

    /**
     * Public, so either shape can be replaced; every forwarding call then reaches the new one.
     */
    public BoxShape primary;
    public BoxShape secondary;

    // When set, the secondary shape is rendered instead of the primary one.
    boolean flipped = false;

    public SpritePair(Sprite primarySprite, Sprite secondarySprite) {
        // Each Sprite gets its own TextureSprite wrapper.
        this.primary = new TextureSprite(primarySprite);
        this.secondary = new TextureSprite(secondarySprite);
    }

    @Override
    public int getRotationOrder() {
        // Read from primary only; the pair has no rotation order setter of its own.
        return primary.getRotationOrder();
    }

    /**
     * Returns the live delta vector, which later setDragPoint calls overwrite in place.
     */
    @Override
    public Vector3 getDragDelta() {
        return delta;
    }


    @Override
    public void setX(float position) {
        // Position goes to both shapes so that switching with setOn shows the other one in the
        // same place; the size, scale and rotation setters below follow the same rule.
        primary.setX(position);
        secondary.setX(position);
    }

    @Override
    public void setY(float position) {
        primary.setY(position);
        secondary.setY(position);
    }

    @Override
    public void setZ(float position) {
        primary.setZ(position);
        secondary.setZ(position);
    }

    @Override
    public void setPositionXY(float x, float y) {
        primary.setPositionXY(x, y);
        secondary.setPositionXY(x, y);
    }

    @Override
    public void setPosition(float x, float y, float z) {
        primary.setPosition(x, y, z);
        secondary.setPosition(x, y, z);
    }

    @Override
    public void setPosition(Vector3 position) {
        primary.setPosition(position);
        secondary.setPosition(position);
    }

    @Override
    public void setWidth(float width) {
        primary.setWidth(width);
        secondary.setWidth(width);
    }

    @Override
    public void setHeight(float height) {
        primary.setHeight(height);
        secondary.setHeight(height);
    }

    @Override
    public void setDepth(float depth) {
        primary.setDepth(depth);
        secondary.setDepth(depth);
    }

    @Override
    public void setWidthAndHeight(float width, float height) {
        primary.setWidthAndHeight(width, height);
        secondary.setWidthAndHeight(width, height);
    }

    @Override
    public void setSize(float width, float height, float depth) {
        primary.setSize(width, height, depth);
        secondary.setSize(width, height, depth);
    }

    @Override
    public float getWidth() {
        // Reads primary even while secondary is the one drawn; the two agree as long as both were
        // only changed through the pair.
        return primary.getWidth();
    }

    @Override
    public float getHeight() {
        return primary.getHeight();
    }

    @Override
    public float getDepth() {
        return primary.getDepth();
    }

    /**
     * Neither shape is resized here. The components are copied into previous, which
     * setDragPoint subtracts from.
     */
    @Override
    public void setDragAnchor(Vector3 point) {
        previous.set(point);
    }

    @Override
    public float getX() {
        return primary.getX();
    }

    @Override
    public float getY() {
        return primary.getY();
    }

    @Override
    public float getZ() {
        return primary.getZ();
    }

    @Override
    public Vector3 getPosition() {
        // Returns primary's own position vector.
        return primary.getPosition();
    }

    @Override
    public void setScaleX(float scaleX) {
        primary.setScaleX(scaleX);
        secondary.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        primary.setScaleY(scaleY);
        secondary.setScaleY(scaleY);
    }

    @Override
    public void setScaleZ(float scaleZ) {
        primary.setScaleZ(scaleZ);
        secondary.setScaleZ(scaleZ);
    }

    @Override
    public void setScaleXY(float scaleX, float scaleY) {
        primary.setScaleXY(scaleX, scaleY);
        secondary.setScaleXY(scaleX, scaleY);
    }

    @Override
    public void setScale(float scaleX, float scaleY, float scaleZ) {
        primary.setScale(scaleX, scaleY, scaleZ);
        secondary.setScale(scaleX, scaleY, scaleZ);
    }

    @Override
    public void setScale(float scale) {
        primary.setScale(scale);
        secondary.setScale(scale);
    }

    @Override
    public float getScaleX() {
        return primary.getScaleX();
    }

    @Override
    public float getScaleY() {
        return primary.getScaleY();
    }

    @Override
    public float getScaleZ() {
        return primary.getScaleZ();
    }

    @Override
    public Color getColor() {
        // Colour, like the other getters, comes from primary.
        return primary.getColor();
    }

    @Override
    public void setColor(Color color) {
        primary.setColor(color);
        secondary.setColor(color);
    }

    @Override
    public void setColorRgb(float r, float g, float b) {
        primary.setColorRgb(r, g, b);
        // Alpha stays as it is in both shapes.
        this.secondary.setColorRgb(r, g, b);
    }

    @Override
    public void setColorRgba(float r, float g, float b, float a) {
        this.primary.setColorRgba(r, g, b, a);
        this.secondary.setColorRgba(r, g, b, a);
    }

    @Override
    public float getAlpha() {
        return primary.getAlpha();
    }

    @Override
    public void setAlpha(float a) {
        this.primary.setAlpha(a);
        secondary.setAlpha(a);
    }

    @Override
    public float getRotationX() {
        return primary.getRotationX();
    }

    @Override
    public float getRotationY() {
        return primary.getRotationY();
    }

    @Override
    public float getRotationZ() {
        return primary.getRotationZ();
    }

    @Override
    public void setRotationX(float degrees) {
        primary.setRotationX(degrees);
        secondary.setRotationX(degrees);
    }

    @Override
    public void setRotationY(float degrees) {
        primary.setRotationY(degrees);
        secondary.setRotationY(degrees);
    }

    @Override
    public void setRotationZ(float degrees) {
        primary.setRotationZ(degrees);
        secondary.setRotationZ(degrees);
    }

    @Override
    public void setRotationAngles(float x, float y, float z) {
        primary.setRotationAngles(x, y, z);
        secondary.setRotationAngles(x, y, z);
    }

    /**
     * Stores the difference from the vector last given to setDragAnchor, readable through
     * getDragDelta. With previous (1, 2, 3) and point (4, 4, 4), delta becomes (3, 2, 1).
     * Neither shape is rotated.
     */
    @Override
    public void setDragPoint(Vector3 point) {
        delta.set(point.x - previous.x, point.y - previous.y, point.z - previous.z);
    }

    @Override
    public float getHalfWidth() {
        return primary.getHalfWidth();
    }

    @Override
    public float getHalfHeight() {
        return primary.getHalfHeight();
    }

    @Override
    public float getHalfDepth() {
        return primary.getHalfDepth();
    }

    @Override
    public void setHalfWidth(float halfWidth) {
        // Half sizes are forwarded to both shapes, so each wrapped shape handles them in its own
        // way.
        primary.setHalfWidth(halfWidth);
        secondary.setHalfWidth(halfWidth);
    }

    @Override
    public void setHalfHeight(float halfHeight) {
        primary.setHalfHeight(halfHeight);
        secondary.setHalfHeight(halfHeight);
    }

    @Override
    public void setHalfDepth(float halfDepth) {
        primary.setHalfDepth(halfDepth);
        secondary.setHalfDepth(halfDepth);
    }

    @Override
    public void setHalfWidthAndHeight(float halfWidth, float halfHeight) {
        primary.setHalfWidthAndHeight(halfWidth, halfHeight);
        secondary.setHalfWidthAndHeight(halfWidth, halfHeight);
    }

    @Override
    public void setHalfSize(float halfWidth, float halfHeight, float halfDepth) {
        primary.setHalfSize(halfWidth, halfHeight, halfDepth);
        secondary.setHalfSize(halfWidth, halfHeight, halfDepth);
    }

    @Override
    public void update(float delta) {
        // Both shapes are updated even though only one is drawn, so the hidden one is current when
        // the pair is switched.
        primary.update(delta);
        secondary.update(delta);
    }

    @Override
    public void render(MeshBatch batch, Environment environment) {
        // flipped picks exactly one shape per frame; the other is not drawn.
        if (flipped) secondary.render(batch, environment);
        else primary.render(batch, environment);
    }

    @Override
    public Texture getTexture() {
        // Read from primary regardless of flipped.
        return primary.getTexture();
    }

    @Override
    public float[] getVertexData() {
        // Vertex and index data and their counts come from whichever shape render would draw.
        return flipped ? secondary.getVertexData() : primary.getVertexData();
    }

    @Override
    public short[] getIndexData() {
        return flipped ? secondary.getIndexData() : primary.getIndexData();
    }

    @Override
    public BoundingBox initBuffers() {
        return null;
    }

    @Override
    public int getVertexCount() {
        return flipped ? secondary.getVertexCount() : primary.getVertexCount();
    }

    @Override
    public int getIndexCount() {
        return flipped ? secondary.getIndexCount() : primary.getIndexCount();
    }

    @Override
    public int getFlags() {
        // Read from primary only.
        return primary.getFlags();
    }

    @Override
    public int getAppIndex() {
        // slot and order start at -1 until set.
        return slot;
    }

    @Override
    public int getGrabPointer() {
        return order;
    }

    @Override
    public short getHitShape() {
        return flags;
    }

    @Override
    public BoxShape withHitShape(short hitShape) {
        flags = hitShape;
        return this;
    }

    @Override
    public PointFilter getPointFilter() {
        return behavior;
    }

    @Override
    public Filter getFilter() {
        return listener;
    }

    @Override
    public BoxShape withPointFilter(BoxShape.PointFilter behavior) {
        this.behavior = behavior;
        return this;
    }

    @Override
    public void setAppIndex(int index) {
        slot = index;
    }

    @Override
    public void setGrabPointer(int pointer) {
        order = pointer;
    }

    @Override
    public boolean isInputEnabled() {
        // Backed by visible, which render does not read.
        return visible;
    }

    @Override
    public boolean isOn() {
        // On means the secondary shape is the one drawn.
        return flipped;
    }

    @Override
    public void setOn(boolean on) {
        // Takes effect at the next render; no state is copied between the shapes.
        this.flipped = on;
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        this.visible = enabled;
    }

    @Override
    public boolean isDragLimited() {
        // Backed by selected, which only withDragLimited sets; isReleasedOnMove likewise reads
        // hovered.
        return selected;
    }

    @Override
    public boolean isReleasedOnMove() {
        return hovered;
    }

    @Override
    public BoxShape withDragLimited(boolean limited) {
        selected = limited;
        return this;
    }

    @Override
    public BoxShape withReleasedOnMove(boolean released) {
        hovered = released;
        return this;
    }

    /**
     * The pair's only way to set the listener that getFilter returns; returns this so the call can
     * be chained.
     */
    public BoxShape setListener(BoxShape.Filter listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void setUserData(Object userData) {
        // Stored as given and returned by getUserData.
        this.userData = userData;
    }

    @Override
    public Object getUserData() {
        return userData;
    }
}
