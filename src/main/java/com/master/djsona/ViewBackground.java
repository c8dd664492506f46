/*
 * Describes a view background as either a color or a drawable and applies it to a View. kind
 * records which: 0 color, 1 nine-patch, 2 bitmap or any other drawable; applyTo picks the matching
 * setter from it.
 */
package com.master.djsona;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.View;

public class ViewBackground {
	int color = 0xffffffff;
	Drawable drawable;
	public int kind;
	public ViewBackground(int color) {
		setColor(color);
	}
	public ViewBackground(BitmapDrawable drawable) {
		setBitmap(drawable);
	}
	public ViewBackground(NinePatchDrawable drawable) {
		setNinePatch(drawable);
	}
	public ViewBackground(Drawable drawable) {
		this.drawable = drawable;
		kind = 2;
	}
	/**
	 * Drawable kinds copy through getConstantState().newDrawable(), giving a new Drawable
	 * instance; the Drawable constructor sets kind 2, so the original kind is restored afterwards.
	 */
	public ViewBackground copy() {
		ViewBackground bg = null;
		switch(kind) {
			case 0:
				bg = new ViewBackground(color);
				break;
			case 1:
				bg = new ViewBackground(drawable.getConstantState().newDrawable());
				bg.kind = kind;
				break;
			case 2:				
				bg = new ViewBackground(drawable.getConstantState().newDrawable());
				bg.kind = kind;
				break;
		}
		return bg;
	}
	
	public void setColor(int color) {
		this.color = color;
		this.kind = 0;
	}
	public void setBitmap(BitmapDrawable drawable) {
		this.drawable = drawable;
		this.kind = 2;
	}
	public void setNinePatch(NinePatchDrawable drawable) {
		this.drawable = drawable;
		this.kind = 1;
	}
	
	public void applyTo(View view) {
		switch(kind) {
			case 0:
				view.setBackgroundColor(color);
				break;
			case 1:
				setBackgroundCompat(view, drawable);
				break;
			case 2:					
				setBackgroundCompat(view, drawable);
				break;
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void setBackgroundCompat(View view, Drawable drawable) {
		// View.setBackground exists from API 16; older versions use the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
}
