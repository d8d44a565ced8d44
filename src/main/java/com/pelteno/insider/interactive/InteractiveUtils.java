package com.pelteno.insider.interactive;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.models.InteractivePush;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractiveUtils {

    /**
     * The drawable named by the insider_notification_icon string, else the app's icon.
     */
    public static int getIcon(Context context) {
        int icon = 0;
        try {
            icon = StaticUtils.getDrawableById(context, "insider_notification_icon");
            if (icon == 0) {
                icon = context.getApplicationInfo().icon;
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return icon;
    }

    /**
     * Sent when an interactive notification is dismissed: its campaign's files are deleted.
     */
    public static PendingIntent getInteractiveDeletePendingIntent(Context context, String campId) {
        PendingIntent result = null;
        try {
            result = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                    deleteIntent(context, campId), PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Parses the insider_int_push value:
     * {"type": 1 buttons | 2 discovery, "details": {...}, "items": [{...}, ...]}.
     * Each item is one button ("text") or image ("image_url"); its other keys are deep-link data
     * for the app. details is added to every item's click, e.g. the interactive id under its kind
     * ("carousel", "slider" or "discovery"). A payload that can't be read gives no items.
     */
    public static InteractivePush getInteractivePayload(String payload) {
        InteractivePush interactivePush = new InteractivePush(new ArrayList<HashMap<String, String>>());
        try {
            JSONObject json = new JSONObject(payload);
            ArrayList<HashMap<String, String>> mapList = new ArrayList<>();
            JSONArray items = json.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, item.getString(key));
                }
                mapList.add(map);
            }
            interactivePush.setMapList(mapList);
            interactivePush.setInteractivePushType(json.optInt("type", 1));
            if (json.has("details")) {
                interactivePush.setDetails(json.getJSONObject("details"));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return interactivePush;
    }

    /**
     * A broadcast to DeleteReceiver for the campaign's files.
     */
    public static Intent deleteIntent(Context context, String campId) {
        Intent intent = new Intent("delete_interactive_broadcast");
        intent.setClass(context, DeleteReceiver.class);
        intent.putExtra("camp_id", campId);
        return intent;
    }

    /**
     * Deletes the files InteractiveManager.saveFilesInternally kept for a campaign, named
     * "<item index>_<camp_id>" under insider_direct.
     */
    public static class DeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String campId = intent.getStringExtra("camp_id");
                File directory = context.getDir("insider_direct", Context.MODE_PRIVATE);
                String[] files = directory.list();
                for (int i = 0; files != null && i < files.length; i++) {
                    if (files[i].endsWith("_" + campId)) {
                        new File(directory, files[i]).delete();
                    }
                }
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
    }
}
