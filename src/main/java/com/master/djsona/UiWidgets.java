/*
 * Small view helpers: two icon-plus-label layouts whose bitmap and text color follow the pressed
 * state, a base animation listener that carries a tag, and a reader for a view's RelativeLayout
 * margins. The layouts build their child views first and then call setPressed(false), so they
 * start in the released look.
 */
package com.master.djsona;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UiWidgets
{
	/**
	 * Stacks an icon, centered in a fixed-height row, above a label of at most two lines; the
	 * background also switches with the pressed state.
	 */
	public static class ImageTextColumnLayout extends LinearLayout
	{
		public LinearLayout.LayoutParams iconParams;
		public LinearLayout.LayoutParams labelParams;
		public ImageView icon;
		public TextView label;
		Bitmap normalImage;
		Bitmap pressedImage;
		int normalColor;
		int pressedColor;
		boolean pressed = false;
		ViewBackground releaseListener;
		ViewBackground pressListener;

		public ImageTextColumnLayout(Context c,
									 int padding,
									 ViewBackground releaseListener,
									 ViewBackground pressListener,
									 int height,
									 String labelText,
									 int normalColor,
									 int pressedColor,
									 float fontSize,
									 Bitmap normalImage,
									 Bitmap pressedImage)
		{
			super(c);
			this.releaseListener = releaseListener;
			this.pressListener = pressListener;
			this.normalImage = normalImage;
			this.pressedImage = pressedImage;
			this.normalColor = normalColor;
			this.pressedColor = pressedColor;
			this.setOrientation(VERTICAL);
			this.setPadding(padding, padding, padding, padding);
			LinearLayout imageLay = new LinearLayout(c);
			imageLay.setGravity(Gravity.CENTER);
			icon = new ImageView(c);
			iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// The icon row spans the full width at the given pixel height, so the label's position
			// doesn't depend on each icon's own height.
			LinearLayout.LayoutParams imageLayParams =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
			label = new TextView(c);
			label.setMaxLines(2);
			// fontSize is taken in raw pixels, not scaled units.
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			label.setGravity(Gravity.CENTER);
			label.setText(labelText);
			labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			imageLay.addView(icon, iconParams);
			this.addView(imageLay, imageLayParams);
			this.addView(label, labelParams);
			this.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			// Called only after the icon and label exist, since setPressed writes to both.
			setPressed(false);
		}

		@Override
		public void setPressed(boolean pressed)
		{
			this.pressed = pressed;
			if (pressed)
			{
				// Both appliers are used without a null check here, so callers must pass non-null
				// ones.
				pressListener.applyTo(this);
				icon.setImageBitmap(pressedImage);
				label.setTextColor(pressedColor);
			}
			else
			{
				releaseListener.applyTo(this);
				icon.setImageBitmap(normalImage);
				label.setTextColor(normalColor);
			}
		}
	}

	/**
	 * Puts the icon left of the label and centers both; only the bitmap and text color change with
	 * the pressed state, not the background.
	 */
	public static class ImageTextLayout extends LinearLayout
	{
		public LinearLayout.LayoutParams iconParams;
		public LinearLayout.LayoutParams labelParams;
		public ImageView icon;
		public TextView label;
		Bitmap normalImage;
		Bitmap pressedImage;
		int normalColor;
		int pressedColor;
		boolean pressed = false;

		public ImageTextLayout(Context c,
							   String labelText,
							   int normalColor,
							   int pressedColor,
							   float fontSize,
							   Bitmap normalImage,
							   Bitmap pressedImage)
		{
			super(c);
			this.normalImage = normalImage;
			this.pressedImage = pressedImage;
			this.normalColor = normalColor;
			this.pressedColor = pressedColor;
			this.setOrientation(HORIZONTAL);
			icon = new ImageView(c);
			iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			label = new TextView(c);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			label.setText(labelText);
			labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			this.addView(icon, iconParams);
			this.addView(label, labelParams);
			this.setGravity(Gravity.CENTER);
			setPressed(false);
		}

		@Override
		public void setPressed(boolean pressed)
		{
			this.pressed = pressed;
			if (pressed)
			{
				icon.setImageBitmap(pressedImage);
				label.setTextColor(pressedColor);
			}
			else
			{
				icon.setImageBitmap(normalImage);
				label.setTextColor(normalColor);
			}
		}
	}

	/**
	 * Leaves only onAnimationEnd to subclasses. setTag returns this, so a tag can be attached
	 * where the listener is created.
	 */
	public abstract static class TaggedAnimationListener implements Animation.AnimationListener
	{
		Object tag;

		public Object getTag()
		{
			return tag;
		}

		public TaggedAnimationListener setTag(Object tag)
		{
			this.tag = tag;
			return this;
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
	}

	/**
	 * Reads margins from the layout params captured at construction, so the view must already have
	 * RelativeLayout params or the cast fails. If the view's params are replaced later, this
	 * holder still reads the old ones.
	 */
	public static class MarginHolder
	{
		RelativeLayout.LayoutParams params;
		View view;

		public MarginHolder(View view)
		{
			params = (RelativeLayout.LayoutParams)view.getLayoutParams();
			this.view = view;
		}

		public int getLeftMargin()
		{
			return params.leftMargin;
		}

		public int getTopMargin()
		{
			return params.topMargin;
		}
	}
}
