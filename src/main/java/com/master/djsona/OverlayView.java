/*
 * A RelativeLayout that holds an image and is placed inside its parent through its own left and
 * top margins. setX, setY and moveTo turn a target point into margins by subtracting the stored
 * origin, and moveTo also adds the extra offset. setOrigin and setExtraOffset only store values,
 * so they take effect on the next positioning call.
 */
package com.master.djsona;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OverlayView extends RelativeLayout {
    android.widget.RelativeLayout.LayoutParams layoutParams;
    ImageView imageView;
    TextView labelView;
    View contentView;

    int originX = 0;
    int originY = 0;
    int extraX = 0;
    int extraY = 0;
    int radius = 0;
    int alignment;



    public OverlayView(Context context)
    {
        super(context);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        labelView = new TextView(context);

        android.view.ViewGroup.LayoutParams params =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        this.addView(imageView,params);

        this.setLayoutParams(layoutParams);
    }

    /**
     * This int overload sits beside View.setX(float) and, unlike moveTo, ignores the extra offset.
     */
    public void setX(int x)
    {
        this.layoutParams.leftMargin = x - originX;

        requestLayout();
    }

    public void setY(int y)
    {
        this.layoutParams.topMargin = y - originY;
        requestLayout();
    }

    public void moveTo(int x, int y)
    {

        // Example: moveTo(100, 50) with origin (20, 10) and extra offset (5, 0) gives margins left
        // 85 and top 40.
        layoutParams.leftMargin = x + extraX - originX;
        layoutParams.topMargin = y + extraY - originY;

        requestLayout();
    }

    public void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }

    public void setExtraOffset(int x, int y)
    {
        extraX = x;
        extraY = y;
    }
}
