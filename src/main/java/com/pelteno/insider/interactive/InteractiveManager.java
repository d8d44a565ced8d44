/*
 * Adds the interactive part to a push notification that has already been built.
 * saveFilesInternally downloads the item images ahead of time and records each one's image_path,
 * which pushDiscovery later reads. pushInteractive adds one action button per item, and
 * pushDiscovery sets an expanded view with the first item's image. Both build each item's click
 * through getItemIntent, which adds the item_index that InsiderActivity checks to log the
 * interactive click. Each method returns false when it changes nothing usable.
 */
package com.pelteno.insider.interactive;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.pelteno.insider.Insider;
import com.pelteno.insider.R;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.models.InteractivePush;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a built push notification into its interactive form. pushIntent is the push's
 * InsiderActivity intent, carrying the InteractivePush as "interactivePush".
 */
public class InteractiveManager {

    /**
     * Downloads each item's image_url into insider_direct as "<item index>_<campId>" and notes the
     * file as the item's image_path. An image that can't be fetched gets no path.
     */
    public static void saveFilesInternally(Context context, InteractivePush interactivePush, String campId) {
        try {
            ArrayList<HashMap<String, String>> items = interactivePush.getMapList();
            for (int i = 0; i < items.size(); i++) {
                HashMap<String, String> item = items.get(i);
                if (item.containsKey("image_url")) {
                    Bitmap image = StaticUtils.getBitmapFromURL(item.get("image_url"));
                    // For example, item 2 of campaign c9 is saved as 2_c9, the same suffix that
                    // DeleteReceiver matches when it deletes the files.
                    String path = StaticUtils.saveToInternalStorage(image, context, i + "_" + campId);
                    // A path of zero length means nothing was saved, so the item gets no
                    // image_path.
                    if (path.length() > 0) {
                        item.put("image_path", path);
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * One action per item, labelled with its text. Actions exist from API 19.
     */
    public static boolean pushInteractive(Context context, Notification notification, Intent pushIntent, int iconId) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return false;
            }
            InteractivePush interactivePush = (InteractivePush) pushIntent.getSerializableExtra("interactivePush");
            ArrayList<HashMap<String, String>> items = interactivePush.getMapList();
            Notification.Action[] actions = new Notification.Action[items.size()];
            for (int i = 0; i < items.size(); i++) {
                // Each action gets its own PendingIntent, which carries that item's keys.
                actions[i] = new Notification.Action(iconId, items.get(i).get("text"), getItemIntent(context, pushIntent, interactivePush, i));
            }
            notification.actions = actions;
            // A push with no items returns false, just as an old API level or any exception does.
            return actions.length > 0;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return false;
    }

    /**
     * The expanded view shows the first item's image; tapping it lands with that item.
     */
    public static boolean pushDiscovery(Context context, Notification notification, Intent pushIntent, int iconId) {
        try {
            InteractivePush interactivePush = (InteractivePush) pushIntent.getSerializableExtra("interactivePush");
            // Only the first item is shown. Without a stored image the method returns false and
            // leaves the notification as it was.
            Bitmap image = StaticUtils.loadImageFromStorage(interactivePush.getMapList().get(0).get("image_path"), 0, 0);
            if (image == null) {
                return false;
            }
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.ins_lay_xcv_expanded);
            view.setImageViewBitmap(R.id.gifIv, image);
            view.setImageViewResource(R.id.notify_icon, iconId);
            view.setTextViewText(R.id.notTitleTv, pushIntent.getStringExtra("title"));
            view.setTextViewText(R.id.notDescTv, pushIntent.getStringExtra("message"));
            view.setViewVisibility(R.id.playGifBt, View.GONE);
            view.setOnClickPendingIntent(R.id.gifIv, getItemIntent(context, pushIntent, interactivePush, 0));
            // Sets the layout shown when the notification is expanded; the collapsed view stays as
            // it was built.
            notification.bigContentView = view;
            return true;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return false;
    }

    /**
     * The push's intent with the details and the item's keys added, and item_index for the
     * interactive log.
     */
    private static PendingIntent getItemIntent(Context context, Intent pushIntent, InteractivePush interactivePush, int index) {
        // Works on a copy, so the push intent and the other items' intents keep their own extras.
        Intent itemIntent = new Intent(pushIntent);
        for (Map.Entry<String, String> entry : interactivePush.getDetails().entrySet()) {
            itemIntent.putExtra(entry.getKey(), entry.getValue());
        }
        // Item keys go in after the details, so an item key replaces a detail of the same name.
        for (Map.Entry<String, String> entry : interactivePush.getMapList().get(index).entrySet()) {
            itemIntent.putExtra(entry.getKey(), entry.getValue());
        }
        itemIntent.putExtra("item_index", String.valueOf(index));
        // Intents that differ only in extras match one another, so each item needs its own request
        // code; otherwise FLAG_UPDATE_CURRENT would give every click the last item's extras. With
        // three items the codes are t, t+1 and t+2, where t is the current time in milliseconds
        // cast to int.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis() + index, itemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
