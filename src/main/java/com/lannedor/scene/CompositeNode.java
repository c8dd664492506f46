/*
 * Groups child shapes into one BoxShape. Position setters shift every child, size setters scale
 * them about the group, and colour, scale, rotation and input-enabled setters are pushed to every
 * child, while the texture, colour, scale, rotation and mesh getters read only the first child.
 * The group box is kept in position, origin (half extents) and size, and updateBounds grows size
 * to cover the children after each add or insert. As a PointFilter, test routes pointer events:
 * flag 1 captures the topmost child that has a listener or handler, flags 2 and 4 reach that
 * child, and flag 3 notifies it and clears the capture. Update and render visit the children in
 * list order.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.lannedor.geom.HitTest;

import java.util.ArrayList;

/**
 * A composite object that represents an arbitrary collection
 * of composable shapes.
 */
public class CompositeNode implements BoxShape, BoxShape.PointFilter {

    /**
     * Held for callers; only setUserData and getUserData touch it.
     */
    Object userData;
    /**
     * Backs getGrabPointer and setGrabPointer; -1 until set.
     */
    int layer = -1;
    /**
     * Backs getAppIndex and setAppIndex; -1 until set.
     */
    int tag = -1;
    int state = 0;
    /**
     * Backs isOn and setOn, so a new composite reports off until setOn(true) is called.
     */
    boolean visible = false;
    boolean enabled = true;
    boolean dirty = false;
    /**
     * Returned by getPointFilter so that a parent composite can hit-test this node; test here
     * never reads it, because its locals of the same name shadow it.
     */
    PointFilter listener = null;
    /**
     * Returned by getFilter; a parent composite calls it only when flag 3 ends a capture.
     */
    Filter handler = null;
    /**
     * Read by a parent through getHitShape: 0 selects the rectangle test in test, 1 and 2 select
     * the ray tests, and any other value never hits.
     */
    short pickType = 0;

    /**
     * List order is update and render order, so later children draw last; test scans from the end
     * so that these same children win a pick.
     */
    private ArrayList<BoxShape> children = new ArrayList<>();
    /**
     * List position of the captured child, or -1 when there is none. Because it is a position, it
     * names the captured child only while the list keeps its order.
     */
    int hitIndex = -1;
    /**
     * Written by setDragPoint; getDragDelta hands out this same instance.
     */
    Vector3 dragDelta = new Vector3();
    Vector3 dragStart = new Vector3();
    boolean selected = false;
    boolean hovered = false;
    String name = null;

    /**
     * The box's low corner is position minus origin; updateBounds keeps that corner fixed.
     */
    Vector3 position = new Vector3(0, 0, 0);
    Vector3 size = new Vector3();
    /**
     * Half extents reported by the getHalf methods; updateBounds fills them from the only child
     * while they are still all zero.
     */
    Vector3 origin = new Vector3(0, 0, 0);

    /**
     * Finds the child under the pointer and keeps forwarding the following
     * events to that child until it is released.
     */
    @Override
    public boolean test(final BoxShape shape, final Vector3 hit, final PickQuery query) {
        // Phases by query.flags: 1 picks a child, 2 only reports whether one is captured, 3
        // notifies the captured child's listener and handler and then clears the capture, 4
        // notifies its listener and keeps the capture.
        switch (query.flags) {
            case 1:
                // Clears any earlier capture, then scans from the last child down, so the child
                // drawn last is tested first.
                hitIndex = -1;
                for (int i = children.size() - 1; i >= 0; i--) {
                    BoxShape child = children.get(i);
                    PointFilter listener = child.getPointFilter();
                    Filter handler = child.getFilter();

                    // Children with neither a listener nor a handler are never picked, so the scan
                    // moves on to the children below them.
                    if (listener != null || handler != null) {
                        boolean t = false;
                        switch (child.getHitShape()) {
                            // HitTest.contains gets a rectangle that starts at x minus half width
                            // and y minus half height, with the child's width and height; a child
                            // at x 10 with half width 2 and width 4 gives a start of 8 and a width
                            // of 4.
                            case 0:
                                t = HitTest.contains(child.getX() - child.getHalfWidth(), child.getY() - child.getHalfHeight(), child.getWidth(), child.getHeight(), hit);
                                break;
                            // Uses the bounding box from initBuffers when there is one; otherwise
                            // it tests the ray against the child's triangles, passing 9 as the
                            // vertex size, and the hit point is written into query.direction.
                            case 1:
                            case 2:
                                BoundingBox bounds = child.initBuffers();
                                if (bounds != null) {
                                    t = Intersector.intersectRayBoundsFast(query.ray, bounds);
                                } else {
                                    float[] verts = child.getVertexData();
                                    short[] indices = child.getIndexData();
                                    if (verts != null && indices != null) {
                                        t = Intersector.intersectRayTriangles(query.ray, verts, indices, 9, query.direction);
                                    }
                                }
                                break;
                        }

                        // The first hit ends the scan. The child is captured and only its listener
                        // hears this event; its handler is kept for flag 3.
                        if (t) {
                            hitIndex = i;
                            if (listener != null)
                                listener.test(child, hit, query.copy().setOrigin(hit));
                            return true;
                        }
                    }
                }
                break;
            // With no capture, cases 2, 3 and 4 each fall through into the next, and the call
            // returns false.
            case 2:
                if (hitIndex != -1)
                    return true;
            // The listener runs before the handler, and the capture is cleared afterwards, so a
            // later flag 2 returns false.
            case 3:
                if (hitIndex != -1) {
                    BoxShape child = children.get(hitIndex);
                    PointFilter listener = child.getPointFilter();
                    if (listener != null) {
                        listener.test(child, hit, query.copy().setOrigin(hit));
                    }
                    Filter handler = child.getFilter();
                    if (handler != null) {
                        handler.test(child, query.copy().setOrigin(hit));
                    }
                    hitIndex = -1;
                    return true;
                }
            // Keeps the capture, so repeated flag 4 calls keep reaching the same child.
            case 4:
                if (hitIndex != -1) {
                    BoxShape child = children.get(hitIndex);
                    PointFilter listener = child.getPointFilter();
                    if (listener != null) {
                        listener.test(child, hit, query.copy().setOrigin(hit));
                    }
                    return true;
                }
        }
        return false;
    }

    /**
     * Appending makes the new child draw on top and be picked first; the returned this allows
     * chained calls.
     */
    public CompositeNode addChild(final BoxShape shape) {
        children.add(shape);
        updateBounds();
        return this;
    }

    /**
     * A lower location draws earlier and is picked later; ArrayList.add throws
     * IndexOutOfBoundsException when location is negative or above the child count.
     */
    public CompositeNode insertChild(final BoxShape ourShape, final int location) {
        children.add(location, ourShape);
        updateBounds();
        return this;
    }

    /**
     * Only grows the box: on each axis the high edge becomes the farthest among the current box
     * and every child, where a child's edge is x minus half width plus width.
     */
    public void updateBounds() {
        // The first child sets the half extents when none were given; with more children, or with
        // a non-zero origin, the origin is left unchanged.
        if (children.size() == 1 && origin.x == 0 && origin.y == 0 && origin.z == 0) {
            BoxShape shape = children.get(0);
            origin.set(shape.getHalfWidth(), shape.getHalfHeight(), shape.getHalfDepth());
        }

        // Example on x: position, origin and size all start at 0, then one child is added at x 5
        // with half width 1 and width 2. origin.x becomes 1, maxX starts at -1, the child raises
        // it to 6, and size.x ends as 6 - 0 + 1 = 7.
        float maxX = position.x - origin.x + size.x;
        float minY = position.y - origin.y;
        float maxY = minY + size.y;
        float maxZ = position.z - origin.z + size.z;
        for(int i = 0; i < children.size(); i++) {
            BoxShape shape = children.get(i);
            float r = shape.getX() - shape.getHalfWidth() + shape.getWidth();
            if (maxX < r)
                maxX = r;
            r = shape.getY() - shape.getHalfHeight() + shape.getHeight();
            if (maxY < r)
                maxY = r;
            r = shape.getZ() - shape.getHalfDepth();
            r += shape.getDepth();
            if (maxZ < r)
                maxZ = r;
        }
        // Turns the high edge back into a size measured from the fixed low corner.
        size.x = maxX - position.x + origin.x;
        size.y = maxY - position.y + origin.y;
        size.z = maxZ - position.z + origin.z;
    }

    public BoxShape getChild(final int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    @Override
    public void update(float dt) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).update(dt);
        }
    }

    @Override
    public void render(MeshBatch batch, Environment environment) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).render(batch, environment);
        }
    }

    @Override
    public float getX() {
        return position.x;
    }

    @Override
    public float getY() {
        return position.y;
    }

    @Override
    public float getZ() {
        return position.z;
    }

    /**
     * Returns the live vector; writing to it moves the composite without moving its children,
     * unlike setX, setY and setZ.
     */
    @Override
    public Vector3 getPosition() {
        return position;
    }

    /**
     * Moves every child by the same delta, so offsets are kept: going from x 2 to 5 moves a child
     * at 3 to 6. A child that is itself a CompositeNode passes the delta on to its own children.
     */
    @Override
    public void setX(float x) {
        float dx = x - position.x;
        position.x = x;
        for (int i = 0; i < children.size(); i++) {
            BoxShape child = children.get(i);
            child.setX(child.getX() + dx);
        }
    }

    @Override
    public void setY(float y) {
        float dy = y - position.y;
        position.y = y;
        for (int i = 0; i < children.size(); i++) {
            BoxShape child = children.get(i);
            child.setY(child.getY() + dy);
        }
    }

    @Override
    public void setZ(float z) {
        float dz = z - position.z;
        position.z = z;
        for (int i = 0; i < children.size(); i++) {
            BoxShape child = children.get(i);
            child.setZ(child.getZ() + dz);
        }
    }

    /**
     * Applies one axis at a time, and each call moves every child.
     */
    @Override
    public void setPositionXY(float x, float y) {
        setX(x);
        setY(y);
    }

    @Override
    public void setPosition(float x, float y, float z) {
        setX(x);
        setY(y);
        setZ(z);
    }

    @Override
    public void setPosition(Vector3 newPosition) {
        setX(newPosition.x);
        setY(newPosition.y);
        setZ(newPosition.z);
    }

    @Override
    public float getWidth() {
        return size.x;
    }

    @Override
    public float getHeight() {
        return size.y;
    }

    @Override
    public float getDepth() {
        return size.z;
    }

    /**
     * Scales the children about position.x by width / size.x, multiplying both each child's width
     * and its offset. Going from 10 to 20 gives a ratio of 2, so a child 3 to the right with width
     * 4 ends up 6 to the right with width 8. A current width of zero makes the ratio infinite or
     * NaN.
     */
    @Override
    public void setWidth(float width) {
        float ratio = width / size.x;
        size.x = width;
        for (int i = 0; i < children.size(); i++) {
            BoxShape shape = children.get(i);
            shape.setWidth(shape.getWidth() * ratio);
            shape.setX(position.x + (shape.getX() - position.x) * ratio);
        }
    }

    /**
     * Same as setWidth on y, scaling about position.y.
     */
    @Override
    public void setHeight(float height) {
        float ratio = height / size.y;
        size.y = height;
        for (int i = 0; i < children.size(); i++) {
            BoxShape shape = children.get(i);
            shape.setHeight(shape.getHeight() * ratio);
            shape.setY(position.y + (shape.getY() - position.y) * ratio);
        }
    }

    /**
     * Same as setWidth on z, scaling about position.z.
     */
    @Override
    public void setDepth(float depth) {
        float ratio = depth / size.z;
        size.z = depth;
        for (int i = 0; i < children.size(); i++) {
            BoxShape shape = children.get(i);
            shape.setDepth(shape.getDepth() * ratio);
            shape.setZ(position.z + (shape.getZ() - position.z) * ratio);
        }
    }

    @Override
    public void setWidthAndHeight(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    @Override
    public void setSize(float width, float height, float depth) {
        setWidth(width);
        setHeight(height);
        setDepth(depth);
    }

    @Override
    public boolean isOn() {
        // Reports the visible flag. setOn changes only this node, not the children.
        return visible;
    }

    @Override
    public void setOn(boolean on) {
        visible = on;
    }

    @Override
    public int getGrabPointer() {
        return layer;
    }

    @Override
    public void setGrabPointer(int pointer) {
        layer = pointer;
    }

    /**
     * Reads only the first child; on an empty composite ArrayList.get throws
     * IndexOutOfBoundsException, and so do the other first-child getters.
     */
    @Override
    public Texture getTexture() {
        return children.get(0).getTexture();
    }

    /**
     * A parent's ray test uses this box, so a nested composite is picked by its first child's
     * bounds alone.
     */
    @Override
    public BoundingBox initBuffers() {
        return children.get(0).initBuffers();
    }

    @Override
    public boolean isInputEnabled() {
        return enabled;
    }

    @Override
    public void setInputEnabled(boolean flag) {
        // Unlike setOn, the enabled flag is pushed to every child.
        enabled = flag;
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setInputEnabled(flag);
        }
    }

    @Override
    public int getAppIndex() {
        return tag;
    }

    @Override
    public void setAppIndex(int index) {
        tag = index;
    }

    /**
     * Reads the first child; the colour setters below write every child, so the two agree after
     * any set.
     */
    @Override
    public Color getColor() {
        return children.get(0).getColor();
    }

    @Override
    public void setColor(final Color color) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setColor(color);
        }
    }

    @Override
    public void setColorRgba(float r, float g, float b, float alpha) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setColorRgba(r, g, b, alpha);
        }
    }

    @Override
    public void setColorRgb(float r, float g, float b) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setColorRgb(r, g, b);
        }
    }

    @Override
    public float getAlpha() {
        return children.get(0).getColor().a;
    }

    @Override
    public void setAlpha(float alpha) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setAlpha(alpha);
        }
    }

    @Override
    public float getScaleX() {
        // The composite keeps no scale or rotation of its own. Getters report the first child, and
        // setters give every child the same value.
        return children.get(0).getScaleX();
    }

    @Override
    public float getScaleY() {
        return children.get(0).getScaleY();
    }

    @Override
    public float getScaleZ() {
        return children.get(0).getScaleZ();
    }

    @Override
    public void setScaleX(float scaleX) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setScaleX(scaleX);
        }
    }

    @Override
    public void setScaleY(float scaleY) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setScaleY(scaleY);
        }
    }

    @Override
    public void setScaleZ(float scaleZ) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setScaleZ(scaleZ);
        }
    }

    @Override
    public void setScaleXY(float scaleX, float scaleY) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setScaleXY(scaleX, scaleY);
        }
    }

    @Override
    public void setScale(float scaleX, float scaleY, float scaleZ) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setScale(scaleX, scaleY, scaleZ);
        }
    }

    @Override
    public void setScale(float scale) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setScale(scale);
        }
    }

    @Override
    public float getRotationX() {
        return children.get(0).getRotationX();
    }

    @Override
    public float getRotationY() {
        return children.get(0).getRotationY();
    }

    @Override
    public float getRotationZ() {
        return children.get(0).getRotationZ();
    }

    @Override
    public int getRotationOrder() {
        return children.get(0).getRotationOrder();
    }

    @Override
    public void setRotationX(float degrees) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setRotationX(degrees);
        }
    }

    @Override
    public void setRotationY(float degrees) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setRotationY(degrees);
        }
    }

    @Override
    public void setRotationZ(float degrees) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setRotationZ(degrees);
        }
    }

    @Override
    public void setRotationAngles(float alpha, float beta, float gamma) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setRotationAngles(alpha, beta, gamma);
        }
    }

    @Override
    public float getHalfWidth() {
        return origin.x;
    }

    @Override
    public float getHalfHeight() {
        return origin.y;
    }

    @Override
    public float getHalfDepth() {
        return origin.z;
    }

    /**
     * Sets every child's x to value while keeping its left edge at x minus half width. With value
     * 4, a child at x 1 with half width 2 becomes x 4 with half width 5, and its edge stays at -1.
     * The half width is computed before setX because it reads the old x.
     */
    @Override
    public void setHalfWidth(float value) {
        origin.x = value;
        for (int i = 0; i < children.size(); i++) {
            BoxShape shape = children.get(i);
            shape.setHalfWidth(shape.getHalfWidth() + value - shape.getX());
            shape.setX(value);
        }
    }

    /**
     * Same as setHalfWidth on y.
     */
    @Override
    public void setHalfHeight(float value) {
        origin.y = value;
        for (int i = 0; i < children.size(); i++) {
            BoxShape shape = children.get(i);
            shape.setHalfHeight(shape.getHalfHeight() + value - shape.getY());
            shape.setY(value);
        }
    }

    /**
     * Same as setHalfWidth on z.
     */
    @Override
    public void setHalfDepth(float value) {
        origin.z = value;
        for (int i = 0; i < children.size(); i++) {
            BoxShape shape = children.get(i);
            shape.setHalfDepth(shape.getHalfDepth() + value - shape.getZ());
            shape.setZ(value);
        }
    }

    /**
     * Two-axis form of setHalfWidth; both half sizes are computed from the old positions before
     * setPositionXY moves the child.
     */
    @Override
    public void setHalfWidthAndHeight(float halfWidth, float halfHeight) {
        origin.x = halfWidth;
        origin.y = halfHeight;
        for (int i = 0; i < children.size(); i++) {
            BoxShape shape = children.get(i);
            shape.setHalfWidthAndHeight(shape.getHalfWidth() + halfWidth - shape.getX(),
                    shape.getHalfHeight() + halfHeight - shape.getY());
            shape.setPositionXY(halfWidth, halfHeight);
        }
    }

    /**
     * Three-axis form of setHalfWidth; the arguments read the old child positions, so setHalfSize
     * has to run before setPosition.
     */
    @Override
    public void setHalfSize(float halfWidth, float halfHeight, float halfDepth) {
        origin.x = halfWidth;
        origin.y = halfHeight;
        origin.z = halfDepth;
        for (int i = 0; i < children.size(); i++) {
            BoxShape shape = children.get(i);
            shape.setHalfSize(shape.getHalfWidth() + halfWidth - shape.getX(),
                    shape.getHalfHeight() + halfHeight - shape.getY(),
                    shape.getHalfDepth() + halfDepth - shape.getZ());
            shape.setPosition(halfWidth, halfHeight, halfDepth);
        }
    }

    @Override
    public short getHitShape() {
        return pickType;
    }

    /**
     * Returns this; the mode is read when a parent composite next hit-tests this node.
     */
    @Override
    public BoxShape withHitShape(final short hitShape) {
        pickType = hitShape;
        return this;
    }

    @Override
    public PointFilter getPointFilter() {
        return listener;
    }

    /**
     * Returns this; a parent calls this filter on flag 1 hits and on flags 3 and 4 while this node
     * is captured.
     */
    @Override
    public BoxShape withPointFilter(final PointFilter value) {
        listener = value;
        return this;
    }

    @Override
    public Filter getFilter() {
        return handler;
    }

    public BoxShape setHandler(final Filter value) {
        handler = value;
        return this;
    }

    @Override
    public void setDragAnchor(Vector3 anchor) {
        // Stores the reference point that setDragPoint subtracts from. Call this first.
        dragStart.set(anchor);
    }

    /**
     * Offset of point from the anchor: anchor (1, 1, 0) and point (4, 3, 0) give (3, 2, 0). This
     * overwrites the vector that getDragDelta returned earlier.
     */
    @Override
    public void setDragPoint(Vector3 point) {
        dragDelta.set(point.x - dragStart.x, point.y - dragStart.y, point.z - dragStart.z);
    }

    @Override
    public Vector3 getDragDelta() {
        return dragDelta;
    }

    @Override
    public boolean isDragLimited() {
        // Pairs with withDragLimited: both work on selected.
        return selected;
    }

    @Override
    public BoxShape withDragLimited(boolean limited) {
        selected = limited;
        return this;
    }

    @Override
    public boolean isReleasedOnMove() {
        // Pairs with withReleasedOnMove: both work on hovered.
        return hovered;
    }

    @Override
    public BoxShape withReleasedOnMove(boolean released) {
        hovered = released;
        return this;
    }

    @Override
    public void setUserData(Object userData) {
        this.userData = userData;
    }

    @Override
    public Object getUserData() {
        return userData;
    }

    /**
     * Mesh data comes from the first child alone, so a parent's triangle test on this node sees
     * only that child's triangles.
     */
    @Override
    public float[] getVertexData() {
        return children.get(0).getVertexData();
    }

    @Override
    public short[] getIndexData() {
        return children.get(0).getIndexData();
    }

    @Override
    public int getVertexCount() {
        return children.get(0).getVertexCount();
    }

    @Override
    public int getIndexCount() {
        return children.get(0).getIndexCount();
    }

    @Override
    public int getFlags() {
        return children.get(0).getFlags();
    }
}
