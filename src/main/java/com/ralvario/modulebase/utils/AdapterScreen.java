/*
 * Each axis scales on its own: on a view 1600 wide, x 200 becomes 400, and 400 converts back to
 * 200; y uses 600 and the height the same way.
 */
package com.ralvario.modulebase.utils;

/**
 * Maps between the server's 800x600 whiteboard space and local pixels.
 */
public class AdapterScreen {

    public static float getLocalX(float x, int width) {
        return x * width / 800f;
    }

    public static float getLocalY(float y, int height) {
        return y * height / 600f;
    }

    public static float localXTo800600X(float localX, int width) {
        return localX * 800f / width;
    }

    public static float localYTo800600Y(float localY, int height) {
        return localY * 600f / height;
    }
}
