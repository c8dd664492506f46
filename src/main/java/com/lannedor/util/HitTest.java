package com.lannedor.util;

/**
 * Point-in-rectangle test on plain coordinates. The rectangle runs from its corner (x, y) over
 * width and height; edges count as inside.
 */
public class HitTest {

    public static boolean contains(float x, float y, float width, float height, float px, float py) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }
}
