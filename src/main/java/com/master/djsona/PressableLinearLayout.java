/*
 * A LinearLayout that applies one of two ViewBackgrounds according to its pressed state; the
 * constructor applies the normal one.
 */
package com.master.djsona;

import android.content.Context;
import android.widget.LinearLayout;

public class PressableLinearLayout extends LinearLayout {
	ViewBackground normalBackground;
	ViewBackground pressedBackground;
	private boolean pressed = false;
	
	public PressableLinearLayout(Context context, ViewBackground normal, ViewBackground pressed) {
		super(context);
		this.normalBackground = normal;
		this.pressedBackground = pressed;
		setPressed(false);
	}
	
	public boolean getPressed() {
		return pressed;
	}
	
	public void setPressed(boolean pressed) {
		this.pressed = pressed;
		if(pressed) {
			// A null background for the requested state leaves whatever background is currently
			// set.
			if(pressedBackground != null)
				pressedBackground.applyTo(this);
		} else {
			if(normalBackground != null)
				normalBackground.applyTo(this);
		}
	}
}
