/*
 * Lets any BoxShape sit in the Node hierarchy. Position, rotation, parent and children live on the
 * Node. Nearly every other BoxShape call goes straight to target, and the with* methods return the
 * wrapper. refresh recomputes the world position through Node when dirty, then pushes the world
 * position and the summed rotation into target and refreshes the children. getX, getY and getZ are
 * not forwarded: they come from Node and return the local position, while target receives the
 * world position.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

// Node that forwards shape calls to a wrapped target shape
public class NodeWrapper extends Node {

    /**
     * Each forwarding method and refresh dereference this, so it must be assigned before the
     * wrapper is used.
     */
    BoxShape target;
    @Override
    public void refresh() {
        // Recomputes worldPosition only when dirty, and that recursion also updates the world
        // positions of all descendants.
        super.refresh();
        // Pushed on each refresh, dirty or not, so target also picks up a world position that
        // changed because an ancestor moved.
        target.setPosition(worldPosition);

        // The angles are rotation sums up the parent chain, so a child's rotation adds to its
        // ancestors'.
        target.setRotationAngles(getAbsoluteX(), getAbsoluteY(), getAbsoluteZ());

        // Runs after this node's world position is current, because a dirty child adds this node's
        // worldPosition in updateWorldPosition.
        for (Node c : children) {
            c.refresh();
        }
    }

    @Override
    public void update(float delta) {
        // update the target, then the children
        target.update(delta);
        for (Node c : children) {
            c.update(delta);
        }

    }

    /**
     * Only target is drawn here; children are not rendered from this method.
     */
    @Override
    public void render(MeshBatch renderBatch, Environment environment) {
        target.render(renderBatch, environment);
    }


    @Override
    public boolean isOn() {
        return target.isOn();
    }

    @Override
    public void setOn(boolean on) {
        target.setOn(on);

    }

    @Override
    public boolean isInputEnabled() {
        return target.isInputEnabled();
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        target.setInputEnabled(enabled);
    }

    @Override
    public int getAppIndex() {
        return target.getAppIndex();
    }

    @Override
    public void setAppIndex(int index) {
        target.setAppIndex(index);
    }

    @Override
    public int getGrabPointer() {
        return target.getGrabPointer();
    }

    /**
     * The grab state lives on target. PickController writes it here and reads it through
     * getGrabPointer.
     */
    @Override
    public void setGrabPointer(int pointer) {
        target.setGrabPointer(pointer);
    }

    @Override
    public Texture getTexture() {
        return target.getTexture();
    }

    /**
     * When this wrapper is registered with PickController, hit shapes 1 and 2 use the target's
     * bounding box, or fall back to its triangles when this is null.
     */
    @Override
    public BoundingBox initBuffers() {
        return target.initBuffers();
    }

    @Override
    public short getHitShape() {
        return target.getHitShape();
    }

    /**
     * Returns the wrapper, not target, so chained with* calls keep going through this node.
     */
    @Override
    public BoxShape withHitShape(short hitShape) {
        target.withHitShape(hitShape);
        return this;
    }

    @Override
    public float getWidth() {
        return target.getWidth();
    }

    @Override
    public float getHeight() {
        return target.getHeight();
    }

    @Override
    public float getDepth() {
        return target.getDepth();
    }

    @Override
    public void setWidth(float width) {
        target.setWidth(width);
    }

    @Override
    public void setHeight(float height) {
        target.setHeight(height);
    }

    @Override
    public void setDepth(float depth) {
        target.setDepth(depth);
    }

    @Override
    public void setWidthAndHeight(float width, float height) {
        target.setWidthAndHeight(width, height);
    }

    @Override
    public void setSize(float width, float height, float depth) {
        target.setSize(width, height, depth);
    }

    @Override
    public Color getColor() {
        return target.getColor();
    }

    @Override
    public void setColor(Color color) {
        target.setColor(color);
    }

    @Override
    public void setColorRgb(float r, float g, float b) {
        target.setColorRgb(r, g, b);
    }

    @Override
    public void setColorRgba(float r, float g, float b, float a) {
        target.setColorRgba(r, g, b, a);
    }

    @Override
    public float getAlpha() {
        return target.getAlpha();
    }

    @Override
    public void setAlpha(float alpha) {
        target.setAlpha(alpha);
    }

    @Override
    public float getScaleX() {
        return target.getScaleX();
    }

    @Override
    public float getScaleY() {
        return target.getScaleY();
    }

    @Override
    public float getScaleZ() {
        return target.getScaleZ();
    }

    @Override
    public void setScaleX(float scaleX) {
        target.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        target.setScaleY(scaleY);
    }

    @Override
    public void setScaleZ(float scaleZ) {
        target.setScaleZ(scaleZ);
    }

    @Override
    public void setScaleXY(float scaleX, float scaleY) {
        target.setScaleXY(scaleX, scaleY);
    }

    @Override
    public void setScale(float scaleX, float scaleY, float scaleZ) {
        target.setScale(scaleX, scaleY, scaleZ);
    }

    @Override
    public void setScale(float scale) {
        target.setScale(scale);
    }

    /**
     * Node.updateWorldPosition passes this to the transform, so the wrapper's offset is rotated in
     * target's rotation order.
     */
    @Override
    public int getRotationOrder() {
        return target.getRotationOrder();
    }

    /**
     * Children subtract this in Node.updateWorldPosition: with no rotation, a child at local x 0
     * under half width 10 ends up 10 left of this node's world x.
     */
    @Override
    public float getHalfWidth() {
        return target.getHalfWidth();
    }

    @Override
    public float getHalfHeight() {
        return target.getHalfHeight();
    }

    @Override
    public float getHalfDepth() {
        return target.getHalfDepth();
    }

    /**
     * Sets dirty because children's world positions depend on this node's half sizes; the next
     * refresh recomputes them through updateWorldPosition.
     */
    @Override
    public void setHalfWidth(float halfWidth) {
        target.setHalfWidth(halfWidth);
        dirty = true;
    }

    @Override
    public void setHalfHeight(float halfHeight) {
        target.setHalfHeight(halfHeight);
        dirty = true;
    }

    @Override
    public void setHalfDepth(float halfDepth) {
        target.setHalfDepth(halfDepth);
        dirty = true;
    }

    @Override
    public void setHalfWidthAndHeight(float halfWidth, float halfHeight) {
        // Sets dirty for the same reason as setHalfWidth.
        target.setHalfWidthAndHeight(halfWidth, halfHeight);
        dirty = true;
    }

    @Override
    public void setHalfSize(float halfWidth, float halfHeight, float halfDepth) {
        // Sets dirty so the next refresh moves the children by the new half sizes.
        target.setHalfSize(halfWidth, halfHeight, halfDepth);
        dirty = true;
    }

    @Override
    public PointFilter getPointFilter() {
        return target.getPointFilter();
    }

    @Override
    public BoxShape withPointFilter(PointFilter touchListener) {
        // Returns the wrapper so the chain continues on this node.
        target.withPointFilter(touchListener);
        return this;
    }

    @Override
    public Filter getFilter() {
        return target.getFilter();
    }

    @Override
    public void setDragAnchor(Vector3 vec) {
        // The anchor is stored on target, so getDragDelta and setDragPoint below work against it.
        target.setDragAnchor(vec);
    }

    @Override
    public void setDragPoint(Vector3 point) {
        target.setDragPoint(point);
    }

    @Override
    public Vector3 getDragDelta() {
        return target.getDragDelta();
    }

    @Override
    public boolean isDragLimited() {
        return target.isDragLimited();
    }

    @Override
    public BoxShape withDragLimited(boolean limited) {
        target.withDragLimited(limited);
        return this;
    }

    @Override
    public boolean isReleasedOnMove() {
        return target.isReleasedOnMove();
    }

    @Override
    public BoxShape withReleasedOnMove(boolean released) {
        target.withReleasedOnMove(released);
        return this;
    }

    @Override
    public Object getUserData() {
        return target.getUserData();
    }

    @Override
    public void setUserData(Object o) {
        target.setUserData(o);
    }

    @Override
    public float[] getVertexData() {
        // PickController reads these floats with a stride of 9 per vertex in its triangle test.
        return target.getVertexData();
    }

    @Override
    public short[] getIndexData() {
        return target.getIndexData();
    }

    @Override
    public int getVertexCount() {
        return target.getVertexCount();
    }

    @Override
    public int getIndexCount() {
        return target.getIndexCount();
    }

    @Override
    public int getFlags() {
        return target.getFlags();
    }
}
