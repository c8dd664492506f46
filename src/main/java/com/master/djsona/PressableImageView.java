/*
 * An ImageView that shows one of two bitmaps depending on its pressed state, starting with the
 * normal one.
 */
package com.master.djsona;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class PressableImageView extends ImageView {
	Bitmap normalBitmap;
	Bitmap pressedBitmap;
	private boolean pressed = false;
	
	public PressableImageView(Context context, Bitmap normal, Bitmap pressed) {
		super(context);
		this.normalBitmap = normal;
		this.pressedBitmap =pressed;
		setImageBitmap(normalBitmap);
	}
	
	public boolean getPressed() {
		return pressed;
	}
	
	/**
	 * Overrides View.setPressed without calling super, so any caller of setPressed swaps the
	 * bitmap.
	 */
	public void setPressed(boolean pressed) {
		this.pressed = pressed;
		if(pressed) {
			setImageBitmap(pressedBitmap);
		} else {
			setImageBitmap(normalBitmap);
		}
	}
}
