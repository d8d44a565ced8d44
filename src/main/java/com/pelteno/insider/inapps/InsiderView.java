/*
 * A WebView that renders an in-app HTML body on a transparent background with rounded corners and
 * reports progress through a Browsed callback. browse loads the body and installs a client that
 * hands link taps to the DismissListener. onSizeChanged sets the clip rectangle, and onDraw erases
 * everything outside it. setCallbacks must come before browse, since the page-finish and
 * first-content callbacks use mBrowsed, and setRadius must come before the first draw.
 */
package com.pelteno.insider.inapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelteno.insider.Insider;

import java.lang.reflect.Method;

/**
 * inapp view class.
 *
 */


public class InsiderView extends WebView {
    private RectF mRectF;
    private Path mPath;
    private float mWidth, mHeight;
    /**
     * Corner radii for Path.addRoundRect: eight values, an x and y pair per corner, from top-left
     * clockwise.
     */
    private float[] mRadius;
    /**
     * Guards the one-time content callback in invalidate; never reset.
     */
    private boolean shown = false;
    private Browsed mBrowsed;

    /**
     * load fires when the page finishes; invalidate fires once, about 100 ms after the content
     * first has height.
     */
    interface Browsed {

        void load();

        void invalidate();

    }

    public InsiderView(Context context) {
        super(context);
    }

    public InsiderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public InsiderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Paint createPorterDuffClearPaint() {
        Paint paint = new Paint();
        try {
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
        return paint;
    }

    public void browse(final String body, final DismissListener listener) {
        try {
            // setLayerType exists only from API 11, hence the check; it is applied again after the
            // page finishes.
            if (Build.VERSION.SDK_INT > 10) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            this.setBackgroundColor(Color.TRANSPARENT);
            final WebSettings webViewSettings = this.getSettings();

            this.setVerticalScrollBarEnabled(false);
            this.setHorizontalScrollBarEnabled(false);

            webViewSettings.setJavaScriptEnabled(true);

            this.setWebChromeClient(new WebChromeClient());
            this.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
            this.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (Build.VERSION.SDK_INT > 10) {
                        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    mBrowsed.load();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean defaultResult = false;
                    if (url != null) {
                        listener.dismiss(6, 3, url);
                        defaultResult = true;
                    }
                    return defaultResult;
                }
            });

        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }

    }

    @Override
    public void invalidate() {
        super.invalidate();
        try {
            // Fires once per view: the first invalidate after the content has height schedules
            // mBrowsed.invalidate 100 ms later on the UI thread.
            if (this.getContentHeight() > 0 && shown == false) {
                shown = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mBrowsed.invalidate();
                        } catch (Exception exception) {
                            Insider.Instance.putErrorLog(exception);
                        }

                    }
                }, 100);
            }

        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Pauses the WebView on detach by looking up and calling its public no-argument onPause; a
        // failed lookup is only logged.
        try {
            final Class<?>[] classes = new Class[0];
            final Class<?> clazz = Class.forName("android.webkit.WebView");
            final Method method = clazz.getMethod("onPause", classes);
            final Object[] values = new Object[0];
            method.invoke(this, values);
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // INVERSE_WINDING makes the path cover everything outside the rounded rectangle, and
            // the CLEAR transfer mode erases those pixels to transparent, leaving rounded corners
            // over the page.
            mPath.setFillType(Path.FillType.INVERSE_WINDING);

            mPath.addRoundRect(mRectF, mRadius, Path.Direction.CW);

            canvas.drawPath(mPath, createPorterDuffClearPaint());
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            mWidth = w;
            mHeight = h;
            mPath = new Path();
            // The rectangle spans the visible area at the current scroll offset; for example,
            // 300×200 at scrollY 40 gives (0, 40, 300, 240).
            mRectF = new RectF(0, getScrollY(), mWidth, getScrollY() + mHeight);
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    public void setCallbacks(Browsed browsed) {
        mBrowsed = browsed;
    }

    public void setRadius(float[] radius) {
        mRadius = radius;
    }

}
