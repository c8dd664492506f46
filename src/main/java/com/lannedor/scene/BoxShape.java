/*
 * Declares a box-shaped scene object that supplies mesh data through MeshSource and can also be
 * picked and dragged. Its geometry is set either as full sizes or as half sizes, together with
 * position, per-axis scale and per-axis rotation, plus color and alpha. Picking is shaped by an
 * on/off switch, input enabling, a hit-shape code and two optional filter callbacks. Dragging uses
 * a grab pointer, an anchor and a drag point.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

public interface BoxShape extends MeshSource {
    /**
     * Callback for one candidate point: it receives the shape, the point and the PickQuery, and
     * answers with a boolean.
     */
    interface PointFilter {
        boolean test(final BoxShape shape, final Vector3 point, final PickQuery query);
    }

    /**
     * Same as PointFilter, but decided from the shape and query alone, with no point.
     */
    interface Filter {
        boolean test(final BoxShape shape, final PickQuery query);
    }

    public boolean isInputEnabled();

    public int getAppIndex();

    public int getGrabPointer();

    public Vector3 getDragDelta();

    public int getRotationOrder();

    /**
     * Builds the shape's buffers and returns the resulting BoundingBox.
     */
    BoundingBox initBuffers();

    boolean isOn();

    public float getX();

    public void update(float delta);

    public void setPositionXY(float x, float y);

    public void setPosition(float x, float y, float z);

    public void setPosition(Vector3 pos);

    public void render(MeshBatch renderBatch, Environment environment);

    public float getY();

    public void setX(float value);

    public void setWidthAndHeight(float width, float height);

    public void setSize(float width, float height, float depth);

    public float getZ();

    public Vector3 getPosition();

    public void setY(float value);

    public void setScaleXY(float scaleX, float scaleY);

    public void setScale(float scaleX, float scaleY, float scaleZ);

    public void setScale(float scale);

    public void setZ(float value);

    public void setHalfWidthAndHeight(float width, float height);

    public void setRotationAngles(float rx, float ry, float rz);

    public float getWidth();

    public void setWidth(float width);

    public void setHalfSize(float width, float height, float depth);

    public float getHeight();

    public void setHeight(float height);

    public float getDepth();

    public void setDepth(float depth);

    public float getScaleX();

    public void setScaleX(float scaleX);

    public float getScaleY();

    public void setScaleY(float scaleY);

    public float getScaleZ();

    public void setScaleZ(float scaleZ);

    public float getRotationX();

    public float getRotationY();

    /**
     * The rotation setters take angles named in degrees, one axis each; setRotationAngles sets all
     * three at once.
     */
    public void setRotationX(float degrees);

    public float getRotationZ();

    public void setRotationY(float degrees);

    public float getHalfWidth();

    public void setRotationZ(float degrees);

    public float getHalfHeight();

    public void setHalfWidth(float width);

    public float getHalfDepth();

    public void setHalfHeight(float height);

    public Color getColor();

    public void setHalfDepth(float depth);

    public float getAlpha();

    public void setAlpha(float alpha);

    public void setColorRgba(float r, float g, float b, float a);

    public void setAppIndex(int index);

    public void setColor(Color color);

    public void setColorRgb(float r, float g, float b);

    /**
     * Redeclared from MeshSource.
     */
    @Override
    public int getFlags();

    /**
     * Opaque per-shape value stored for callers; getUserData returns it.
     */
    public void setUserData(Object data);

    public Object getUserData();

    /**
     * Each with-method returns a BoxShape so options can be chained, as in
     * withHitShape(s).withDragLimited(true).
     */
    public BoxShape withDragLimited(boolean limited);

    public BoxShape withHitShape(short hitShape);

    public BoxShape withPointFilter(PointFilter pointFilter);

    public BoxShape withReleasedOnMove(boolean released);

    public boolean isDragLimited();

    public void setOn(boolean on);

    public boolean isReleasedOnMove();

    public void setInputEnabled(boolean enabled);

    public PointFilter getPointFilter();

    public Filter getFilter();

    public short getHitShape();

    /**
     * Takes the current point, which the drag is measured against the anchor set through
     * setDragAnchor.
     */
    public void setDragPoint(Vector3 point);

    public void setGrabPointer(int pointer);

    /**
     * The point setDragPoint measures the drag from (PickController passes the press point).
     */
    public void setDragAnchor(Vector3 point);
}
