/*
 * Stores a file path or resource id and, on construction, reads only the image bounds to pick an
 * integer sample size. The result goes into options so a later decode comes out near the requested
 * w by h instead of at full size.
 */
package com.master.djsona;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapSource {
    BitmapFactory.Options options = new BitmapFactory.Options();
    boolean sampled = false;
    byte[] data;
    String path;
    int    resId;
    Context context;

    final int modeFile     = 0;
    final int modeResource = 1;
    final int modeBytes    = 2;

    BitmapSource(Context context, int resource, int w, int h) {
        this.context = context;
        this.resId = resource;
        readBounds(modeResource, w, h);
    }

    BitmapSource(String path, int w, int h) {
        this.path = path;
        readBounds(modeFile, w, h);
    }

    private void readBounds(int mode, int w, int h) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;

        switch (mode) {
            case modeFile:
                BitmapFactory.decodeFile(path, bounds);
                break;
            case modeResource:
                BitmapFactory.decodeResource(context.getResources(), resId, bounds);
                break;
            case modeBytes:
                BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                break;
        }

        int width = bounds.outWidth;
        int height = bounds.outHeight;
        // A bounds read that fails reports -1, so both failed reads and images under 2 pixels on a
        // side leave sampled false and options at defaults.
        if (width < 2 || height < 2) {
            sampled = false;
            return;
        }
        // Integer division already floors: with only w given it uses width / w, with only h it
        // uses height / h, otherwise the smaller ratio; e.g. 1000x800 asked for 300x300 gives
        // min(3, 2) = 2.
        int sampleSize = h < 1 ? w > 0 ? (int) Math.floor(width / w) : 0 : w < 1 ? (int) Math.floor(height / h) : (int) Math.floor(Math.min(width / w, height / h));
        if (sampleSize < 1) sampleSize = 1;
        sampled = true;
        options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;
        options.inSampleSize = sampleSize;
    }
}
