package com.lannedor.scene;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

// Base node holding local position, rotation offsets, parent and children used to compute world positions
public abstract class Node implements BoxShape {
    public Vector3 worldPosition = new Vector3(0, 0, 0); // The precomputed world position
    public Vector3 position = new Vector3();
    public Vector3 origin = new Vector3(0, 0, 0);
    public Vector3 rotation = new Vector3();
    public Node parent;
    ArrayList<Node> children = new ArrayList<Node>();
    /**
     * This starts false, so worldPosition stays (0,0,0) until a setter marks the node dirty and
     * refresh runs.
     */
    protected boolean dirty = false;
    Transform transform = new Transform();


    /**
     * This recomputes this node and, through updateWorldPosition, all its descendants. The
     * descendants' own dirty flags stay set.
     */
    public void refresh() {
        if (dirty) {
            updateWorldPosition();
            dirty = false;
        }
    }

    /**
     * Sums rotation.x up the parent chain, so parent 30 and child 15 give 45. A cycle in the
     * parent links recurses without end.
     */
    public float getAbsoluteX() {
        if (parent != null) {
            return rotation.x + parent.getAbsoluteX();
        }
        return rotation.x;

    }

    public float getAbsoluteY() {
        if (parent != null) {
            return rotation.y + parent.getAbsoluteY();
        }
        return rotation.y;
    }

    public float getAbsoluteZ() {
        if (parent != null) {
            return rotation.z + parent.getAbsoluteZ();
        }
        return rotation.z;
    }

    /**
     * The parent's stored worldPosition is read, so the parent must be current first. Recursing
     * into the children after this node's own update keeps that order.
     */
    public void updateWorldPosition() {
        worldPosition.x = origin.x + position.x;
        worldPosition.y = origin.y + position.y;
        worldPosition.z = origin.z + position.z;


        // A root ignores rotation. Under a parent, the parent's half sizes are subtracted, the
        // result is rotated by this node's own rotation, and the parent's world position is
        // added. With no rotation, half width 10, child x 4 and parent world x 100 give 94.
        if (parent != null) {
            worldPosition.x -= parent.getHalfWidth();
            worldPosition.y -= parent.getHalfHeight();
            worldPosition.z -= parent.getHalfDepth();

            transform.setRotationOrder(getRotationOrder());
            transform.setRotation(rotation);
            transform.applyRotations(worldPosition);

            worldPosition.x += parent.worldPosition.x;
            worldPosition.y += parent.worldPosition.y;
            worldPosition.z += parent.worldPosition.z;

        }
        for (Node c : children) {
            c.updateWorldPosition();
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

    @Override
    public Vector3 getPosition() {
        return position;
    }

    @Override
    public void setX(float x) {
        position.x = x;
        dirty = true;
    }

    @Override
    public void setY(float y) {
        position.y = y;
        dirty = true;
    }

    @Override
    public void setZ(float z) {
        position.z = z;
        dirty = true;
    }

    @Override
    public void setPositionXY(float x, float y) {
        position.x = x;
        position.y = y;
        dirty = true;
    }

    @Override
    public void setPosition(float x, float y, float z) {
        position.x = x;
        position.y = y;
        position.z = z;
        dirty = true;
    }

    @Override
    public void setPosition(Vector3 vec) {
        // Copies the components; the caller's vector is not kept.
        position.set(vec);
        dirty = true;
    }

    @Override
    public float getRotationX() {
        return rotation.x;
    }

    @Override
    public float getRotationY() {
        return rotation.y;
    }

    @Override
    public float getRotationZ() {
        return rotation.z;
    }


    @Override
    public void setRotationX(float degrees) {
        rotation.x = degrees;
        dirty = true;
    }

    @Override
    public void setRotationY(float degrees) {
        rotation.y = degrees;
        dirty = true;
    }

    @Override
    public void setRotationZ(float degrees) {
        rotation.z = degrees;
        dirty = true;
    }

    @Override
    public void setRotationAngles(float xAngle, float yAngle, float zAngle) {
        rotation.set(xAngle, yAngle, zAngle);
        dirty = true;
    }

}
