/*
 * Holds static app-state flags and a counter shared across the app, plus a helper that builds a
 * two-state drawable from two drawable resources.
 */
package com.galnonia.isitok.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

public class MyUtils {
    public static boolean isForegrounded = false;
    public static boolean isWindowFocused = false;
    public static boolean isAppWentToBg = false;
    public static boolean isDestroyedRuns = false;
    public static boolean isBackPressed = false;
    public static int resumeCount = 0;
    /**
     * A selected view shows the pressed resource; otherwise the enabled state shows a bitmap copy
     * of the normal resource drawn at full alpha.
     */
    public static Drawable setDrawableSelector(Context context, int normal_id, int pressed_id) {
        Drawable normal = ContextCompat.getDrawable(context, normal_id);
        Drawable pressed = ContextCompat.getDrawable(context, pressed_id);
        // The normal resource must be a bitmap drawable, or this cast throws ClassCastException.
        Bitmap normalBitmap = ((BitmapDrawable) normal).getBitmap();
        Bitmap mutableBitmap = Bitmap.createBitmap(normal.getIntrinsicWidth(), normal.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setAlpha(255);
        canvas.drawBitmap(normalBitmap, 0, 0, paint);
        Drawable disabled = new BitmapDrawable(context.getResources(), mutableBitmap);
        StateListDrawable sld = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so a view that is both selected and
        // enabled gets the pressed image.
        sld.addState(new int[] {android.R.attr.state_selected}, pressed);
        sld.addState(new int[] {android.R.attr.state_enabled}, disabled);
        return sld;
    }
}
