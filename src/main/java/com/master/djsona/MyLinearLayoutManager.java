/*
 * A linear layout manager that treats every item as the same width, so a pixel scroll position can
 * be converted to and from an item index plus an offset. setItemWidth must be given a nonzero
 * width before scrollToItemOffset is called, because that method divides by it.
 */
package com.master.djsona;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

public class MyLinearLayoutManager extends LinearLayoutManager {

    private int itemWidth;

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int i, boolean b) {
        super(context, i, b);
    }

    public MyLinearLayoutManager(Context context, AttributeSet a, int d, int e) {
        super(context, a, d, e);
    }


    public void setItemWidth(final int width) {
        itemWidth = width;
    }

    /**
     * Example with itemWidth 100 and offset 250: integer division gives item 2, which is placed at
     * 200 - 250 = -50, so it appears scrolled 50 px past its start.
     */
    public void scrollToItemOffset(final int offset) {
        int firstItem = (int) Math.floor(offset / itemWidth);
        if (firstItem < 0)
            firstItem = 0;
        scrollToPositionWithOffset(firstItem, firstItem * itemWidth - offset);
    }

    /**
     * Inverse of scrollToItemOffset: item 2 with its left edge at -50 gives 2*100 + 50 = 250.
     * Returns 0 when no child is laid out or the lookup throws.
     */
    public int getScrollOffset() {
        try {
            View firstVisibleView = getChildAt(0);
            if (firstVisibleView != null) {
                return getPosition(firstVisibleView) * itemWidth - firstVisibleView.getLeft();
            }
        } catch (Exception ex) {
            //Swallowed
        }
        return 0;
    }

    public int getScrollRange() {
        return getItemCount() * itemWidth;
    }
}
