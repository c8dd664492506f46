/*
 * A RelativeLayout whose pressed state picks one of two ViewBackground appliers. Either applier
 * may be null, which leaves the look unchanged for that state.
 */
package com.master.djsona;

import android.content.Context;
import android.widget.RelativeLayout;

public class SelectableLayout extends RelativeLayout
{
	private boolean pressed = false;
	ViewBackground releaseListener;
	ViewBackground pressListener;

	public SelectableLayout(Context context,
							ViewBackground releaseListener,
							ViewBackground pressListener)
	{
		super(context);
		this.releaseListener = releaseListener;
		this.pressListener = pressListener;
		// Applies the release look at construction.
		this.setPressed(false);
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
		}
		else
		{
			if (releaseListener != null) releaseListener.applyTo(this);
		}
	}
}
