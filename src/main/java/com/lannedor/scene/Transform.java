/*
 * Holds a scale, an Euler rotation in degrees and a translation, and applies them to vectors in
 * place: scale first, then the three axis rotations in the chosen order, then translation. Sine
 * and cosine of each angle are cached when that angle changes, and per-axis flags skip rotations
 * whose angle is 0. The translateVertices methods update the stored translation and also shift an
 * existing interleaved vertex array by the difference, so callers can move already transformed
 * geometry without rebuilding it.
 */
package com.lannedor.scene;

import com.badlogic.gdx.math.Vector3;

public class Transform {

    /**
     * Index into the table documented on getRotationOrder; values outside 0 to 5 match no case in
     * applyRotations, which then rotates nothing.
     */
    int rotationOrder;    //zyx
    /**
     * Set by every scale setter and never cleared; while false, transform skips the multiply.
     */
    boolean hasScale;
    /**
     * True when the matching angle is nonzero, letting each rotateAround method return without any
     * math.
     */
    boolean rotatedX;
    boolean rotatedY;
    boolean rotatedZ;
    Vector3 rotation;
    Vector3 scale;

    Vector3 translation;
    /**
     * Cached cos and sin of each angle in radians; they start at cos 1 and sin 0, the values for a
     * zero angle.
     */
    Vector3 cosAngles;
    Vector3 sinAngles;


    public Transform() {
        this.rotationOrder = 0;
        this.hasScale = false;
        rotatedX = false;
        rotatedY = false;
        rotatedZ = false;
        rotation = new Vector3(0,0,0);
        scale = new Vector3(1, 1, 1);
        translation = new Vector3(0, 0, 0);
        cosAngles = new Vector3(1,1,1);
        sinAngles = new Vector3(0,0,0);

    }

    /**
     * 0: zyx (the default)
     * <p>
     * 1:zxy
     * <p>
     * 2:xyz
     * <p>
     * 3:xzy
     * <p>
     * 4:yxz
     * <p>
     * 5:yzx
     */
    public int getRotationOrder() {
        return rotationOrder;
    }

    /**
     * No range check is made; see getRotationOrder for the valid values.
     */
    public void setRotationOrder(int rotationOrder) {

        this.rotationOrder = rotationOrder;
    }


    /**
     * Order matters: translation comes last so it is neither scaled nor rotated. Example with
     * scale (2,1,1), Z rotation 90 and translation (5,0,0): (1,0,0) becomes (2,0,0), then about
     * (0,2,0), then (5,2,0).
     */
    public void transform(Vector3 inVec) {
        if (hasScale) {
            inVec.x *= scale.x;
            inVec.y *= scale.y;
            inVec.z *= scale.z;
        }

        applyRotations(inVec);


        inVec.add(translation);
    }

    /**
     * Rotations run as listed in each case, first to last; case 0 turns around Z, then Y, then X.
     * Normals are passed through this alone, so they are neither scaled nor moved.
     */
    public void applyRotations(Vector3 inVec) {

        switch (rotationOrder) {
            case 0:
                //zyx
                rotateAroundZ(inVec);
                rotateAroundY(inVec);
                rotateAroundX(inVec);
                break;
            case 1:
                //zxy
                rotateAroundZ(inVec);
                rotateAroundX(inVec);
                rotateAroundY(inVec);
                break;
            case 2:
                //xyz
                rotateAroundX(inVec);
                rotateAroundY(inVec);
                rotateAroundZ(inVec);

                break;
            case 3:
                //xzy
                rotateAroundX(inVec);
                rotateAroundZ(inVec);
                rotateAroundY(inVec);

                break;
            case 4:
                //yxz
                rotateAroundY(inVec);
                rotateAroundX(inVec);
                rotateAroundZ(inVec);

                break;
            case 5:
                //yzx
                rotateAroundY(inVec);
                rotateAroundZ(inVec);
                rotateAroundX(inVec);

                break;
        }
    }

    /**
     * Right-handed rotation in the y/z plane using the cached cos and sin.
     */
    public void rotateAroundX(Vector3 inVec) {
        if (rotatedX) {
            float ny = (inVec.y * cosAngles.x) - (inVec.z * sinAngles.x);
            float nz = (inVec.z * cosAngles.x) + (inVec.y * sinAngles.x);
            inVec.y = ny;
            inVec.z = nz;
        }
    }

    public void rotateAroundY(Vector3 inVec) {
        if (rotatedY) {
            float nx = (inVec.x * cosAngles.y) + (inVec.z * sinAngles.y);
            float nz = (inVec.z * cosAngles.y) - (inVec.x * sinAngles.y);
            inVec.x = nx;
            inVec.z = nz;
        }
    }

    /**
     * At 90 degrees cos is about 0 and sin is 1, so (1,0,0) becomes about (0,1,0).
     */
    public void rotateAroundZ(Vector3 inVec) {
        if (rotatedZ) {
            float nx = (inVec.x * cosAngles.z) - (inVec.y * sinAngles.z);
            float ny = (inVec.y * cosAngles.z) + (inVec.x * sinAngles.z);
            inVec.x = nx;
            inVec.y = ny;
        }
    }

    public float getRotationX() {
        return rotation.x;
    }

    public float getRotationY() {
        return rotation.y;
    }

    public float getRotationZ() {
        return rotation.z;
    }

    public void setRotationX(float rotX) {
        // Recomputes only when the value changes; 1.7453292519943295E-2F is π/180, turning degrees
        // into the radians that Math.sin and Math.cos take.
        if (rotation.x != rotX) {
            rotation.x = rotX;
            float angle = 1.7453292519943295E-2F * rotX;
            sinAngles.x = (float) Math.sin(angle);
            cosAngles.x = (float) Math.cos(angle);

            // Any nonzero angle counts as rotated, including full turns such as 360.
            rotatedX = rotation.x != 0;

        }
    }

    public void setRotationY(float rotY) {
        if (rotation.y != rotY) {
            rotation.y = rotY;
            float angle = 1.7453292519943295E-2F * rotY;
            sinAngles.y = (float) Math.sin(angle);
            cosAngles.y = (float) Math.cos(angle);

            rotatedY = rotation.y != 0;
        }
    }

    public void setRotationZ(float rotZ) {
        if (rotation.z != rotZ) {
            rotation.z = rotZ;
            float angle = 1.7453292519943295E-2F * rotZ;
            sinAngles.z = (float) Math.sin(angle);
            cosAngles.z = (float) Math.cos(angle);

            rotatedZ = rotation.z != 0;
        }
    }

    public void setRotation(float rotX, float rotY, float rotZ) {
        setRotationX(rotX);
        setRotationY(rotY);
        setRotationZ(rotZ);
    }

    public void setRotation(Vector3 rotation) {
        setRotationX(rotation.x);
        setRotationY(rotation.y);
        setRotationZ(rotation.z);
    }


    public float getScaleX() {
        return scale.x;
    }

    public float getScaleY() {
        return scale.y;
    }

    public float getScaleZ() {
        return scale.z;
    }

    /**
     * Scale setters only store values; a caller holding transformed geometry, as Sprite3D does,
     * must mark it for rebuild itself.
     */
    public void setScaleX(float scaleX) {
        scale.x = scaleX;
        hasScale = true;
    }

    public void setScaleY(float scaleY) {
        scale.y = scaleY;
        hasScale = true;
    }

    public void setScaleZ(float scaleZ) {
        scale.z = scaleZ;
        hasScale = true;
    }

    public void setScale(float scaleX, float scaleY) {
        scale.x = scaleX;
        scale.y = scaleY;
        hasScale = true;
    }

    public void setScale(float scaleX, float scaleY, float scaleZ) {
        scale.x = scaleX;
        scale.y = scaleY;
        scale.z = scaleZ;
        hasScale = true;
    }

    public void setScale(Vector3 scale) {
        this.scale.x = scale.x;
        this.scale.y = scale.y;
        this.scale.z = scale.z;
        hasScale = true;
    }

    public void setScale(float scale) {
        this.scale.x = scale;
        this.scale.y = scale;
        this.scale.z = scale;
        hasScale = true;
    }



    public float getTranslationX() {
        return translation.x;
    }

    public float getTranslationY() {
        return translation.y;
    }

    public float getTranslationZ() {
        return translation.z;
    }

    /**
     * Returns the live vector; writing to it changes the translation without moving any vertex
     * array.
     */
    public Vector3 getTranslation() {
        return translation;
    }

    /**
     * Adds the difference between the new and old x to every stepping-th float from index 0; with
     * translation.x 5 and x 8, each x component grows by 3. A null array only updates the stored
     * value.
     */
    public void translateVerticesX(float x, float[] vertices, int stepping) {
        float c = x - translation.x;
        translation.x = x;

        if (vertices != null) {
            for (int i = 0; i < vertices.length; i += stepping) {
                vertices[i] += c;
            }
        }
    }

    public void translateVerticesY(float y, float[] vertices, int stepping) {
        float c = y - translation.y;
        translation.y = y;

        if (vertices != null) {
            for (int i = 1; i < vertices.length; i += stepping) {
                vertices[i] += c;
            }
        }
    }

    public void translateVerticesZ(float z, float[] vertices, int stepping) {
        float c = z - translation.z;
        translation.z = z;

        if (vertices != null) {
            for (int i = 2; i < vertices.length; i += stepping) {
                vertices[i] += c;
            }
        }
    }

    /**
     * Reads i + 1 (and i + 2 in the XYZ form) for each stride, so the array length must keep those
     * indices in range, as a whole number of strides does.
     */
    public void translateVerticesXY(float x, float y, float[] vertices, int stepping) {
        float cx = x - translation.x;
        float cy = y - translation.y;

        translation.x = x;
        translation.y = y;

        if (vertices != null) {
            for (int i = 0; i < vertices.length; i += stepping) {
                vertices[i] += cx;
                vertices[i + 1] += cy;
            }
        }
    }

    public void translateVerticesXYZ(float x, float y, float z, float[] vertices, int stepping) {
        float cx = x - translation.x;
        float cy = y - translation.y;
        float cz = z - translation.z;

        translation.x = x;
        translation.y = y;
        translation.z = z;

        if (vertices != null) {
            for (int i = 0; i < vertices.length; i += stepping) {
                vertices[i] += cx;
                vertices[i + 1] += cy;
                vertices[i + 2] += cz;
            }
        }
    }
}
