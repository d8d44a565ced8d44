// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves: an ImageView
// that shows its image fitted to the view, scaled as setScale asks around the given focus, through
// the image matrix. Changes are applied at once, without animation.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private float scale = 1f;
    private float focalX;
    private float focalY;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Scales the fitted image by scale around (focalX, focalY), in the view's pixels.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        this.scale = scale;
        this.focalX = focalX;
        this.focalY = focalY;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    /** Until the view has a size and an image there is nothing to fit. */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postScale(scale, scale, focalX, focalY);
        setImageMatrix(matrix);
    }
}
