/*
 * Keeps the input state that PickController reads and writes on a shape: the enabled flag,
 * grabbing pointer, hit shape code, point filter, drag anchor and offset, and two drag flags. The
 * six texture regions go straight to the TexturedBox constructor. The with* setters return this so
 * they can be chained.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * setGrabPointer stores the grabbing pointer and getGrabPointer returns it; -1 means not grabbed.
 */
public class Button extends TexturedBox implements BoxShape {

    /**
     * PickController sets this to the touching pointer on a hit, and back to -1 on release or when
     * a drag leaves its tolerance.
     */
    int pointer = -1;
    /**
     * Returned by getAppIndex; stays -1 until setAppIndex is called.
     */
    int layer = -1;
    /**
     * While false, PickController skips this button for touch down, drag, release and
     * dispatchMove.
     */
    boolean enabled = true;
    /**
     * getDragDelta returns this same instance, so a caller holding it sees later updates.
     */
    Vector3 dragDelta = new Vector3();
    /**
     * Copied in with set, so the caller may reuse the vector it passed to setDragAnchor.
     */
    Vector3 pressPoint = new Vector3();
    String label = null;
    /**
     * Returned by isDragLimited; when true, PickController drops the grab once the offset passes
     * its tolerance, even if a point filter is set.
     */
    boolean dragging = false;
    /**
     * Returned by isReleasedOnMove; in dispatchMove a false value with a point filter set keeps
     * the grab and is counted as still moving.
     */
    boolean consumed = false;
    BoxShape.PointFilter touchListener = null;
    /**
     * isOn returns this value, and it starts false.
     */
    boolean visible = false;
    boolean pending = false;
    /**
     * Returned by getFilter; PickController treats any non-null value as taking the event in
     * touchDown and touchDragged.
     */
    Filter clickHandler = null;
    int flags2 = 0;
    /**
     * Hit shape code that PickController switches on: 0 for rectangle, 1 and 2 for ray tests, 3
     * for circle; 0 by default.
     */
    short type = 0;
    Object userData;

    public Button(TextureRegion img1, TextureRegion img2, TextureRegion img3,
                  TextureRegion img4, TextureRegion img5, TextureRegion img6) {
        super(img1, img2, img3, img4, img5, img6);

    }

    /**
     * Because this returns null, hit shapes 1 and 2 fall back to the triangle test on
     * getVertexData and getIndexData.
     */
    @Override
    public BoundingBox initBuffers() {
        return null;
    }

    @Override
    public int getAppIndex() {
        return layer;
    }

    @Override
    public void setAppIndex(int index) {
        layer = index;
    }

    @Override
    public boolean isOn() {
        return visible;
    }

    @Override
    public void setOn(boolean on) {
        this.visible = on;
    }

    @Override
    public boolean isInputEnabled() {
        return this.enabled;
    }

    @Override
    public int getGrabPointer() {
        return pointer;
    }

    @Override
    public void setGrabPointer(int pointer) {
        this.pointer = pointer;
    }


    @Override
    public short getHitShape() {
        return type;
    }

    @Override
    public BoxShape withHitShape(short hitShape) {
        this.type = hitShape;
        return this;

    }

    @Override
    public void setInputEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public PointFilter getPointFilter() {
        return touchListener;
    }

    @Override
    public BoxShape withPointFilter(PointFilter touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    @Override
    public Filter getFilter() {
        return clickHandler;
    }


    /**
     * PickController calls this on touch down when a plane point exists; setDragPoint measures
     * from it afterwards.
     */
    @Override
    public void setDragAnchor(Vector3 point) {
        pressPoint.set(point);
    }

    @Override
    public void setDragPoint(Vector3 vec) {

        // This is the offset from the press point stored by setDragAnchor. A press at (100, 50, 0) now
        // at (112, 41, 0) gives (12, -9, 0), within a tolerance of 20.
        dragDelta.set(vec.x - pressPoint.x, vec.y - pressPoint.y, vec.z - pressPoint.z);
    }

    @Override
    public Vector3 getDragDelta() {
        return dragDelta;
    }

    @Override
    public boolean isDragLimited() {
        return dragging;
    }

    @Override
    public BoxShape withDragLimited(boolean limited) {
        dragging = limited;
        return this;


    }

    @Override
    public boolean isReleasedOnMove() {
        return consumed;
    }

    @Override
    public BoxShape withReleasedOnMove(boolean released) {
        this.consumed = released;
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
}
