/*
 * Collects bitmaps so they can be recycled in one call, but only on SDK level 10 or lower; on
 * newer levels add, addAll and recycleAll do nothing.
 */
package com.master.djsona;

import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;

public class BitmapRecycler {

    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public BitmapRecycler add(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, but duplicates are kept; recycleAll copes
        // with them by checking isRecycled again before each recycle.
        if (Build.VERSION.SDK_INT<=10 && bitmap!=null && !bitmap.isRecycled()) bitmaps.add(bitmap);
        return this;
    }

    public BitmapRecycler addAll(Bitmap... list) {
        if (Build.VERSION.SDK_INT<=10) for (int i=0; i<list.length; i++)
            if (list[i]!=null && !list[i].isRecycled()) bitmaps.add(list[i]);
        return this;
    }

    public void recycleAll() {
        if (Build.VERSION.SDK_INT<=10) {
            for (Bitmap b : bitmaps) if (!b.isRecycled()) {
                b.recycle();
            }
            bitmaps.clear();
        }
    }
}
