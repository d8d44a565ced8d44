package com.obnelor.nocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap under a square frame (as large as the view's shorter side, centred). The user pans
 * with one or more fingers and zooms by pinching; the image always covers the frame. The crop is
 * the part of the bitmap inside the frame.
 */
public class CropperView extends View {

    private static final String TAG = "CropperView";

    /**
     * Called when a touch gesture starts and when it ends; each return value says whether the grid
     * is drawn over the frame from then on.
     */
    public interface GridCallback {
        boolean onGestureStarted();

        boolean onGestureCompleted();
    }

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    private GridCallback gridCallback;
    private boolean debug = false;
    private boolean showGrid = false;
    private boolean gestureInProcess = false;

    // Image placement in view pixels: bitmap point (x, y) is drawn at (transX + x * scale, transY + y * scale).
    private float scale;
    private float transX;
    private float transY;

    // Focus (mean of the pointers) and span (mean distance from it) at the last touch event.
    private float lastFocusX;
    private float lastFocusY;
    private float lastSpan;

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setGridCallback(GridCallback gridCallback) {
        this.gridCallback = gridCallback;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitImage();
        invalidate();
    }

    /**
     * Crops the bitmap to the frame. Refused while a gesture is in process; ERROR when there is no
     * bitmap or the view has no size yet.
     */
    public BitmapResult getCroppedBitmap() {
        CropResult cropResult = getCropInfo();
        if (cropResult.getState() != CropState.SUCCESS) {
            return cropResult.getState() == CropState.FAILURE_GESTURE_IN_PROCESS
                    ? BitmapResult.inProcessFailure() : BitmapResult.error();
        }
        try {
            return BitmapResult.success(new Cropper(cropResult.getCropInfo(), bitmap).cropBitmap());
        } catch (IllegalArgumentException ex) {
            return BitmapResult.error();
        }
    }

    private CropResult getCropInfo() {
        if (gestureInProcess) {
            return CropResult.inProcessFailure();
        }
        float frameSize = getFrameSize();
        if (bitmap == null || frameSize <= 0) {
            return CropResult.error();
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(Math.round(frameSize / scale), Math.min(width, height));
        int x = Math.round((getFrameLeft() - transX) / scale);
        int y = Math.round((getFrameTop() - transY) / scale);
        x = Math.max(0, Math.min(x, width - size));
        y = Math.max(0, Math.min(y, height - size));
        CropInfo cropInfo = new CropInfo(x, y, size, size);
        if (debug) {
            Log.d(TAG, "crop " + cropInfo + " of " + width + "x" + height + ", scale " + scale);
        }
        return CropResult.success(cropInfo);
    }

    private float getFrameSize() {
        return Math.min(getWidth(), getHeight());
    }

    private float getFrameLeft() {
        return (getWidth() - getFrameSize()) / 2f;
    }

    private float getFrameTop() {
        return (getHeight() - getFrameSize()) / 2f;
    }

    private float getMinScale() {
        return getFrameSize() / Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Scales the image to just cover the frame and centres it.
     */
    private void fitImage() {
        if (bitmap == null || getFrameSize() <= 0) {
            return;
        }
        scale = getMinScale();
        transX = (getWidth() - bitmap.getWidth() * scale) / 2f;
        transY = (getHeight() - bitmap.getHeight() * scale) / 2f;
    }

    /**
     * Keeps the image at least as large as the frame and the frame inside the image.
     */
    private void keepFrameCovered() {
        float minScale = getMinScale();
        if (scale < minScale) {
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            transX = centerX - (centerX - transX) * minScale / scale;
            transY = centerY - (centerY - transY) * minScale / scale;
            scale = minScale;
        }
        float frameLeft = getFrameLeft();
        float frameTop = getFrameTop();
        float frameSize = getFrameSize();
        transX = Math.min(frameLeft, Math.max(transX, frameLeft + frameSize - bitmap.getWidth() * scale));
        transY = Math.min(frameTop, Math.max(transY, frameTop + frameSize - bitmap.getHeight() * scale));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getFrameSize() <= 0) {
            return false;
        }
        int action = event.getActionMasked();
        // A lifting pointer no longer counts towards focus and span.
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = event.getPointerCount() - (skipIndex >= 0 ? 1 : 0);
        float sumX = 0;
        float sumY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
            }
        }
        float focusX = sumX / count;
        float focusY = sumY / count;
        float sumDist = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sumDist += (float) Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY);
            }
        }
        float span = sumDist / count;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                gestureInProcess = true;
                showGrid = gridCallback == null || gridCallback.onGestureStarted();
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                transX += focusX - lastFocusX;
                transY += focusY - lastFocusY;
                if (count > 1 && lastSpan > 0 && span > 0) {
                    float factor = span / lastSpan;
                    transX = focusX - (focusX - transX) * factor;
                    transY = focusY - (focusY - transY) * factor;
                    scale *= factor;
                }
                keepFrameCovered();
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gestureInProcess = false;
                showGrid = gridCallback != null && gridCallback.onGestureCompleted();
                invalidate();
                break;

            default:
                break;
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastSpan = span;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate(transX, transY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        float left = getFrameLeft();
        float top = getFrameTop();
        float size = getFrameSize();
        float right = left + size;
        float bottom = top + size;
        canvas.drawRect(0, 0, getWidth(), top, shadePaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, top, left, bottom, shadePaint);
        canvas.drawRect(right, top, getWidth(), bottom, shadePaint);
        canvas.drawRect(left, top, right, bottom, framePaint);

        if (showGrid) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(left + size * i / 3f, top, left + size * i / 3f, bottom, framePaint);
                canvas.drawLine(left, top + size * i / 3f, right, top + size * i / 3f, framePaint);
            }
        }
    }
}
