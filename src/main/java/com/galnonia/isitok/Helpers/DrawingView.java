/*
 * Custom view that draws a blue rectangle outline, two pixels wide, around an area while a flag is
 * set. setHaveTouch stores both the flag and the rectangle but does not request a redraw, so the
 * caller must invalidate the view to see the change.
 */
package com.galnonia.isitok.Helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawingView extends View {

    private boolean haveTouch = false;
    private Paint paint;
    private Rect touchArea;

    public DrawingView(Context context,
                       AttributeSet attrs){
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        haveTouch = false;

    }

    @Override
    public void onDraw(Canvas canvas) {
        if(haveTouch){
            // Draws only when the flag is true, and relies on setHaveTouch having supplied a Rect
            // together with that flag. The constructor leaves touchArea unset.
            canvas.drawRect(
                    touchArea,
                    paint);


        }
    }

    public void setHaveTouch(boolean h, Rect area){
        haveTouch = h;
        touchArea = area;
    }
}
