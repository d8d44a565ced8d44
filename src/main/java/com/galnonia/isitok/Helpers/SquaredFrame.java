/*
 * A RelativeLayout that lets its parent measure it normally, then shrinks itself to a square of
 * the smaller side.
 */
package com.galnonia.isitok.Helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquaredFrame extends RelativeLayout{
    public SquaredFrame(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A measured 1080 by 600 becomes 600 by 600; setting the size must follow super.onMeasure,
        // which would otherwise overwrite it.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

}
