/*
 * Entity drawn as two nodes, primary then secondary, whose position follows an optional physics
 * body at 100 sprite units per body unit. Each update copies the body's x and y into primary,
 * advances the effect tweens, then refreshes and updates primary and updates secondary. Position
 * setters write primary and push the same x and y, scaled by 0.01, into the body, so the next
 * update reads back what was set. Size, scale, rotation, colour and mesh members delegate to
 * primary, and only setAlpha also reaches secondary.
 */
package com.master.djsona.sprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.lannedor.entity.Entity;
import com.lannedor.scene.Node;
import com.lannedor.scene.MeshBatch;
import com.lannedor.tween.TweenManager;

public class PhysicsSprite extends Entity {
    /**
     * Holds the position, size, scale, rotation, colour and mesh data this entity reports.
     */
    Node primary;
    /**
     * Updated and drawn after primary and given the same alpha, but no other setter reaches it.
     */
    Node secondary;

    /**
     * Advanced once per update, after the body sync and before the nodes.
     */
    TweenManager effect;

    @Override
    public void update(float deltaTime) {
        // Follow the physics body; body coordinates are 1/100 of sprite coordinates
        if(body != null){
            // A body at (1.5, -0.2) puts primary at (150, -20), and z is left as it was. This runs
            // first so the tweens and node updates in this frame start from the body's current
            // place.
            primary.setPositionXY(body.getPosition().x * 100.0F, body.getPosition().y * 100.0F);
        }

        effect.update(deltaTime);
        // primary is refreshed before its own update, while secondary gets only the update.
        primary.refresh();
        primary.update(deltaTime);
        secondary.update(deltaTime);
    }

    @Override
    public void render(MeshBatch renderer, Environment environment) {
        // primary is drawn before secondary, and both use the same batch and environment.
        primary.render(renderer, environment);
        secondary.render(renderer, environment);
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
        return primary.getPosition();
    }

    @Override
    public void setX(float x) {
        primary.setX(x);

        if(body != null){
            // The vector from getPosition is edited and handed back, so the body keeps its y and
            // only x becomes 0.01 * x; 320 gives 3.2.
            Vector2 position = body.getPosition();
            position.x = 0.01F * x;
            body.setTransform(position, body.getAngle());
        }
    }

    @Override
    public void setY(float y) {
        primary.setY(y);

        if(body != null){
            // Same pattern for y: the body keeps its x, and its y becomes 0.01 * y.
            Vector2 position = body.getPosition();
            position.y = 0.01F * y;
            body.setTransform(position, body.getAngle());
        }
    }

    @Override
    public void setZ(float z) {
        // z has no body counterpart, so only primary changes.
        primary.setZ(z);
    }

    @Override
    public void setPositionXY(float x, float y) {
        primary.setPositionXY(x, y);

        if(body != null){
            Vector2 position = body.getPosition();
            position.x = x * 0.01F;
            // Both axes are replaced and the angle is kept: (50, 200) becomes body (0.5, 2).
            position.y = y * 0.01F;
            body.setTransform(position, body.getAngle());
        }
    }

    @Override
    public void setPosition(float x, float y, float z) {
        primary.setPosition(x, y, z);

        if(body != null){
            // z stays on primary; the body gets only x and y.
            Vector2 position = body.getPosition();
            position.x = x * 0.01F;
            position.y = y * 0.01F;
            body.setTransform(position, body.getAngle());
        }
    }

    @Override
    public void setPosition(Vector3 position) {
        primary.setPosition(position);

        if(body != null){
            // This vector is separate from the parameter, and only the parameter's x and y reach
            // the body.
            Vector2 bodyPosition = body.getPosition();
            bodyPosition.x = position.x * 0.01F;
            bodyPosition.y = position.y * 0.01F;
            body.setTransform(bodyPosition, body.getAngle());
        }
    }

    @Override
    public float getWidth() {
        // Size getters and setters go to primary only, and the body is left as it is.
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

    @Override
    public void setWidth(float width) {
        primary.setWidth(width);
    }

    @Override
    public void setHeight(float height) {
        primary.setHeight(height);
    }

    @Override
    public void setDepth(float depth) {
        primary.setDepth(depth);
    }

    @Override
    public void setWidthAndHeight(float width, float height) {
        primary.setWidthAndHeight(width, height);
    }

    @Override
    public void setSize(float width, float height, float depth) {
        primary.setSize(width, height, depth);
    }

    /**
     * Scale and rotation live on primary only; the body angle is neither read nor changed here.
     */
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
    public void setScaleX(float scaleX) {
        primary.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        primary.setScaleY(scaleY);
    }

    @Override
    public void setScaleZ(float scaleZ) {
        primary.setScaleZ(scaleZ);
    }

    @Override
    public void setScaleXY(float scaleX, float scaleY) {
        primary.setScaleXY(scaleX, scaleY);
    }

    @Override
    public void setScale(float scaleX, float scaleY, float scaleZ) {
        primary.setScale(scaleX, scaleY, scaleZ);
    }

    @Override
    public void setScale(float scale) {
        primary.setScale(scale);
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
    }

    @Override
    public void setRotationY(float degrees) {
        primary.setRotationY(degrees);
    }

    @Override
    public void setRotationZ(float degrees) {
        primary.setRotationZ(degrees);
    }

    @Override
    public void setRotationAngles(float xDegrees, float yDegrees, float zDegrees) {
        primary.setRotationAngles(xDegrees, yDegrees, zDegrees);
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
        primary.setHalfWidth(halfWidth);
    }

    @Override
    public void setHalfHeight(float halfHeight) {
        primary.setHalfHeight(halfHeight);
    }

    @Override
    public void setHalfDepth(float halfDepth) {
        primary.setHalfDepth(halfDepth);
    }

    @Override
    public void setHalfWidthAndHeight(float halfWidth, float halfHeight) {
        primary.setHalfWidthAndHeight(halfWidth, halfHeight);
    }

    @Override
    public void setHalfSize(float halfWidth, float halfHeight, float halfDepth) {
        primary.setHalfSize(halfWidth, halfHeight, halfDepth);
    }

    @Override
    public Color getColor() {
        return primary.getColor();
    }

    @Override
    public void setColor(Color color) {
        // Colour setters reach primary only, so secondary keeps its own colour, unlike with
        // setAlpha.
        primary.setColor(color);
    }

    @Override
    public void setColorRgb(float r, float b, float g) {
        primary.setColorRgb(r, b, g);
    }

    @Override
    public void setColorRgba(float r, float g, float b, float a) {
        primary.setColorRgba(r, g, b, a);
    }

    @Override
    public float getAlpha() {
        return primary.getAlpha();
    }

    @Override
    public void setAlpha(float alpha) {
        // Alpha is the one property set on both nodes, so it applies to everything render draws;
        // getAlpha still reads primary alone.
        primary.setAlpha(alpha);
        secondary.setAlpha(alpha);
    }

    @Override
    public Texture getTexture() {
        return primary.getTexture();
    }

    @Override
    public float[] getVertexData() {
        // Mesh data, counts and flags come from primary alone, and secondary's geometry is not
        // included.
        return primary.getVertexData();
    }

    @Override
    public short[] getIndexData() {
        return primary.getIndexData();
    }

    @Override
    public int getVertexCount() {
        return primary.getVertexCount();
    }

    @Override
    public int getIndexCount() {
        return primary.getIndexCount();
    }

    @Override
    public int getFlags() {
        return primary.getFlags();
    }

    @Override
    public BoundingBox initBuffers() {
        // Buffer setup and the returned bounding box are left to primary.
        return primary.initBuffers();
    }
}
