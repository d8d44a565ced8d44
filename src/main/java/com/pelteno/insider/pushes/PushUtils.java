/*
 * Looks up optional notification styling from app resources by fixed names: a circle color, a
 * large icon bitmap and a sound URI. Each method logs any exception and returns its default, zero
 * or null, so callers must handle a missing resource.
 */
package com.pelteno.insider.pushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;

public class PushUtils {

    public static int getColor(Context applicationContext) {
        int color = 0;
        try {
            color = StaticUtils.getColorById(applicationContext, "insider_notification_circle_color");
            // The lookup yields zero when the resource is not found, and only a non-zero result is
            // resolved through the wrapper.
            if (color != 0)
                color = StaticUtils.getColorWrapper(applicationContext, color);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return color;
    }

    public static Bitmap getLargeIcon(Context applicationContext) {
        Bitmap icon = null;
        try {
            int largeIconId = StaticUtils.getDrawableById(applicationContext, "insider_notification_large_icon");

            // With no such drawable the id is zero and the icon stays null instead of being
            // decoded.
            if (largeIconId != 0)
                icon = BitmapFactory.decodeResource(applicationContext.getResources(), largeIconId);

        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return icon;
    }

    public static Uri getSound(Context applicationContext, String soundNameKey) {
        Uri soundUri = null;
        try {

            // The sound is chosen in order. A raw resource with that name becomes an
            // android.resource URI ending in /raw/ plus the name. Any other non-null name goes to
            // StaticUtils.checkSound, and a null name falls back to the system default
            // notification sound.
            if (soundNameKey != null && StaticUtils.getRawById(applicationContext, soundNameKey)) {
                soundUri = Uri.parse("android.resource://" + applicationContext.getPackageName() + "/raw/" + soundNameKey);
            } else if (soundNameKey != null) {
                soundUri = StaticUtils.checkSound(applicationContext, soundNameKey);
            } else {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return soundUri;
    }
}
