package com.lannedor.geom;

import com.badlogic.gdx.math.Vector3;

/**
 * Hit tests of a point, already projected onto the shape's plane, against a rectangle given by
 * its bottom-left corner and size, or against a circle. A null point is a miss.
 */
public class HitTest {

    public static boolean contains(float x, float y, float width, float height, Vector3 point) {
        return point != null && com.lannedor.util.HitTest.contains(x, y, width, height, point.x, point.y);
    }

    public static boolean hitRect(float x, float y, float width, float height, Vector3 point) {
        return contains(x, y, width, height, point);
    }

    public static boolean hitCircle(float centerX, float centerY, float radius, Vector3 point) {
        if (point == null)
            return false;
        float dx = point.x - centerX;
        float dy = point.y - centerY;
        return dx * dx + dy * dy <= radius * radius;
    }
}
