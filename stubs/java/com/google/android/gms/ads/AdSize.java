/*
 * Stand-in for Google Mobile Ads' AdSize (the ad service is not rebuilt here; see README).
 * Sizes are in dp; FULL_WIDTH spans the screen and AUTO_HEIGHT is 50 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width == FULL_WIDTH ? metrics.widthPixels : Math.round(width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round((height == AUTO_HEIGHT ? 50 : height) * metrics.density);
    }
}
