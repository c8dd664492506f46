/*
 * A centered LinearLayout holding one TextView label, used as a button whose background and label
 * color follow the pressed state. Backgrounds come from optional ViewBackground appliers.
 */
package com.master.djsona;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextButtonLayout extends LinearLayout
{
	int normalColor;
	int pressedColor;
	private boolean pressed = false;
	ViewBackground releaseListener;
	ViewBackground pressListener;
	TextView label;

	public TextButtonLayout(Context c,
							String text,
							int normalColor,
							int pressedColor,
							ViewBackground releaseListener,
							ViewBackground pressListener)
	{
		super(c);
		this.releaseListener = releaseListener;
		this.pressListener = pressListener;
		this.normalColor = normalColor;
		this.pressedColor = pressedColor;
		label = new TextView(c);
		LinearLayout.LayoutParams labelParams =
		  new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		this.setGravity(Gravity.CENTER);
		this.addView(label, labelParams);
		// Sets the released look directly at construction instead of going through setPressed.
		if (releaseListener != null) releaseListener.applyTo(this);
		label.setTextColor(normalColor);
		label.setText(text);
	}

	public boolean getPressed()
	{
		return pressed;
	}

	@Override
	public void setPressed(boolean pressed)
	{
		this.pressed = pressed;
		if (pressed)
		{
			if (pressListener != null) pressListener.applyTo(this);
			// A pressedColor of 0 skips the color change, so the label keeps its normal color
			// while pressed. Releasing always restores normalColor.
			if (pressedColor != 0) label.setTextColor(pressedColor);
		}
		else
		{
			if (releaseListener != null) releaseListener.applyTo(this);
			label.setTextColor(normalColor);
		}
	}
}
