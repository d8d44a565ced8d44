/*
 * An invisible, full-height strip of a given width, placed by gravity in a FrameLayout, that
 * reports a touch to the DismissListener. Only the constructor that takes a listener sets it up;
 * the XML constructors leave a plain view.
 */
package com.pelteno.insider.inapps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelteno.insider.Insider;

/**
 * Inapps view class.
 *
 */

public class TransparentView extends View {

    public TransparentView(Context context, int width, int gravity,
                           final int type, final String value, final DismissListener listener) {
        super(context);
        init(width, gravity, type, value, listener);
    }

    public TransparentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(int width, int gravity, final int type, final String value, final DismissListener listener) {
        try {
            setBackgroundColor(Color.TRANSPARENT);
            // Width comes from the caller; height always matches the parent.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = gravity;
            setLayoutParams(params);
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each ACTION_DOWN calls dismiss with the fixed code 7 plus the caller's type
                    // and value; returning false leaves the touch unconsumed by this listener.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        listener.dismiss(7, type, value);
                    }
                    return false;
                }
            });
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }
}
