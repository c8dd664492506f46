/*
 * A TextView that switches its text color between two given colors as its pressed state changes,
 * and keeps its own copy of that state for getPressed.
 */
package com.master.djsona;

import android.content.Context;
import android.widget.TextView;

public class ColorToggleTextView extends TextView
{
	int normalColor;
	int pressedColor;
	private boolean pressed = false;

	public ColorToggleTextView (Context c, int normalColor, int pressedColor)
	{
		super(c);
		this.normalColor = normalColor;
		this.pressedColor = pressedColor;
		// Applies normalColor at construction; pressed state also changes the text color.
		this.setPressed(false);
	}

	public boolean getPressed()
	{
		return pressed;
	}

	@Override
	public void setPressed(boolean pressed)
	{
		super.setPressed(pressed);
		this.pressed = pressed;
		if (pressed) this.setTextColor(pressedColor);
		else this.setTextColor(normalColor);
	}
}
