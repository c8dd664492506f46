/*
 * Entity whose position lives in the core node and is copied into an optional physics body, while
 * drawing is done by a list of BoxShape layers. Each update advances the inherited animator,
 * refreshes core and updates inner. Position setters write core first and then, if a body exists,
 * move the body to the same x and y scaled by 0.01. Width and height come from fields, and the
 * other size, scale, rotation, colour and mesh members return zero, null or empty values.
 */
package com.master.djsona.sprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.lannedor.entity.Entity;
import com.lannedor.scene.Node;
import com.lannedor.scene.MeshBatch;
import com.lannedor.scene.BoxShape;

import java.util.ArrayList;

public class LayeredSprite extends Entity {
    /**
     * Every position getter here reads this node and every position setter writes it.
     */
    Node core;
    /**
     * Updated each frame but never drawn by render.
     */
    Node inner;
    /**
     * Drawn in list order by render, and update does not touch them.
     */
    ArrayList<BoxShape> layers;
    /**
     * Returned by getWidth and getHeight, and no setter in this class assigns these fields.
     */
    float width;
    float height;

    @Override
    public void update(float deltaTime) {
        // The animator advances first, then core is refreshed and inner updated; core gets no
        // update call of its own.
        animator.update(deltaTime);
        
        core.refresh();
        inner.update(deltaTime);
    }

    @Override
    public void render(MeshBatch renderer, Environment environment) {
        // Only the layers are drawn, each with the same batch and environment; an empty list draws
        // nothing.
        for(BoxShape layer: layers){
            layer.render(renderer, environment);
        }
    }

    @Override
    public float getX() {
        return core.getX();
    }

    @Override
    public float getY() {
        return core.getY();
    }

    @Override
    public float getZ() {
        return core.getZ();
    }

    @Override
    public Vector3 getPosition() {
        return core.getPosition();
    }

    @Override
    public void setX(float x) {
        core.setX(x);

        // Physics body coordinates are 1/100 of sprite coordinates
        if(body != null){
            // Only x changes on the body: x = 250 moves it to 2.5, and its y and angle stay as
            // they are.
            body.setTransform(0.01F * x, body.getPosition().y, body.getAngle());
        }
    }

    @Override
    public void setY(float y) {
        core.setY(y);

        if(body != null){
            // Same scaling for y: y = -40 puts the body at -0.4, and its x and angle are kept.
            body.setTransform(body.getPosition().x, 0.01F * y, body.getAngle());
        }
    }

    @Override
    public void setZ(float z) {
        // z has no body counterpart, so only core moves.
        core.setZ(z);
    }

    @Override
    public void setPositionXY(float x, float y) {
        core.setPositionXY(x, y);

        if(body != null){
            // Both axes go to the body in one transform, so (100, 300) becomes (1, 3).
            body.setTransform(x * 0.01F, 0.01F * y, body.getAngle());
        }
    }

    @Override
    public void setPosition(float x, float y, float z) {
        core.setPosition(x, y, z);

        if(body != null){
            // z stays on core; the body gets only x and y.
            body.setTransform(x * 0.01F, 0.01F * y, body.getAngle());
        }
    }

    @Override
    public void setPosition(Vector3 position) {
        core.setPosition(position);

        if(body != null){
            body.setTransform(position.x * 0.01F, position.y * 0.01F, body.getAngle());
        }
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getDepth() {
        // Depth is always reported as zero, unlike width and height.
        return 0;
    }

    @Override
    public void setWidth(float width) {

    }

    @Override
    public void setHeight(float height) {

    }

    @Override
    public void setDepth(float depth) {

    }

    @Override
    public void setWidthAndHeight(float width, float height) {

    }

    @Override
    public void setSize(float width, float height, float depth) {

    }

    @Override
    public float getScaleX() {
        // All scale, rotation and half-size getters return zero, and their setters do nothing.
        return 0;
    }

    @Override
    public float getScaleY() {
        return 0;
    }

    @Override
    public float getScaleZ() {
        return 0;
    }

    @Override
    public void setScaleX(float scaleX) {

    }

    @Override
    public void setScaleY(float scaleY) {

    }

    @Override
    public void setScaleZ(float scaleZ) {

    }

    @Override
    public void setScaleXY(float scaleX, float scaleY) {

    }

    @Override
    public void setScale(float scaleX, float scaleY, float scaleZ) {

    }

    @Override
    public void setScale(float scale) {

    }

    @Override
    public float getRotationX() {
        return 0;
    }

    @Override
    public float getRotationY() {
        return 0;
    }

    @Override
    public float getRotationZ() {
        return 0;
    }

    @Override
    public void setRotationX(float degrees) {

    }

    @Override
    public void setRotationY(float degrees) {

    }

    @Override
    public void setRotationZ(float degrees) {

    }

    @Override
    public void setRotationAngles(float xDegrees, float yDegrees, float zDegrees) {

    }

    @Override
    public float getHalfWidth() {
        return 0;
    }

    @Override
    public float getHalfHeight() {
        return 0;
    }

    @Override
    public float getHalfDepth() {
        return 0;
    }

    @Override
    public void setHalfWidth(float halfWidth) {

    }

    @Override
    public void setHalfHeight(float halfHeight) {

    }

    @Override
    public void setHalfDepth(float halfDepth) {

    }

    @Override
    public void setHalfWidthAndHeight(float halfWidth, float halfHeight) {

    }

    @Override
    public void setHalfSize(float halfWidth, float halfHeight, float halfDepth) {

    }

    @Override
    public Color getColor() {
        // Colour and texture getters return null, alpha reads as zero, and the colour setters are
        // ignored.
        return null;
    }

    @Override
    public void setColor(Color color) {

    }

    @Override
    public void setColorRgb(float r, float b, float g) {

    }

    @Override
    public void setColorRgba(float r, float g, float b, float a) {

    }

    @Override
    public float getAlpha() {
        return 0;
    }

    @Override
    public void setAlpha(float alpha) {

    }

    @Override
    public Texture getTexture() {
        return null;
    }

    @Override
    public float[] getVertexData() {
        // Each call returns a new empty array, and the counts and flags below are zero.
        return new float[0];
    }

    @Override
    public short[] getIndexData() {
        return new short[0];
    }

    @Override
    public int getVertexCount() {
        return 0;
    }

    @Override
    public int getIndexCount() {
        return 0;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public BoundingBox initBuffers() {
        // No buffers are built, so callers get null instead of a bounding box.
        return null;
    }
}
