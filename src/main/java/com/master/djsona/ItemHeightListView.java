/*
 * A ListView whose rows all share one fixed height, so scroll position can be read and set in
 * pixels; every setter keeps itemHeight and rowStride (item plus divider) in step, and the scroll
 * methods convert between pixels and a row plus a top offset.
 */
package com.master.djsona;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ItemHeightListView extends ListView {
	private int itemHeight = 60;
	private int rowStride = 60;
	
	String tag = "ISenseTag";
	public ItemHeightListView(Context context, int itemHeight) {
		super(context);
		setScrollContainer(true);
  		setFocusable(true);
  		setFocusableInTouchMode(true);
  		setVerticalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setDividerHeight(0);
		setItemHeight(itemHeight);
		setSelector(new ColorDrawable(0));
	}
	
	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
		this.rowStride = getDividerHeight() + itemHeight;
	}
	
	public void setTotalItemHeight(int height) {
		this.rowStride = height;
		this.itemHeight = height - getDividerHeight();
	}
	
	/**
	 * Returns the full row stride, divider included, not itemHeight.
	 */
	public int getItemHeight() {
		return rowStride;
	}
	
	public void setDividerHeight(int height) {
		super.setDividerHeight(height);
		this.rowStride = itemHeight + height;
	}
	
	public void scrollToPixel(int scrollY) {
		// With stride 60 and scrollY 130, row is 2 and offset -10, placing row 2 ten pixels above
		// the top.
		int row = (int)Math.floor(scrollY / rowStride);
		if(row < 0) row = 0;
		int offset = (row * rowStride) - scrollY;
		setSelectionFromTop(row, offset);
	}
	
	public void scrollBy(int distance) {
		int scrollY = getListScrollY() + distance;
		if(scrollY < 0) scrollY = 0;
		// Integer division truncates before floor. scrollY is kept at 0 or above, so row is never negative.
		int row = (int)Math.floor(scrollY / rowStride);
		int offset = (row * rowStride) - scrollY;
		setSelectionFromTop(row, offset);
	}
	
	public int getListScrollY() {
		try {
			View c = ItemHeightListView.this.getChildAt(0);
		    // Adds the hidden part of the first child to the height of all rows above it; with no
		    // child, getChildAt yields null and the catch returns 0.
		    return -c.getTop() + getFirstVisiblePosition() * rowStride;
		} catch(Exception e) {
			return 0;
		}
	}
	
	public int getScrollContentHeight() {
		ListAdapter adapter = getAdapter();
		if(adapter != null) {
			return adapter.getCount() * rowStride - getDividerHeight();
		} else {
			return 0;
		}
	}
}
