package com.pelteno.insider;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelteno.insider.interactive.InteractiveUtils;

/**
 * Target of a tapped SDK push. It records the open for the session payload, keeps the push's keys
 * as deep-link data for the app (Insider.getDeepLinkData), goes on to Config.landingActivity and
 * finishes. It shows nothing.
 */
public class InsiderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Insider.Instance.putDeepLinkingData(key, extras.get(key));
                }
                if (intent.hasExtra("camp_id")) {
                    Insider.Instance.putPushLog("camp_id", intent.getStringExtra("camp_id"));
                }
                // An action of an interactive push names the item the user chose.
                if (intent.hasExtra("item_index")) {
                    Insider.Instance.putInteractiveLog(intent, "item_index");
                }
                // An interactive or GIF push carries its notification id: an action tap leaves the
                // notification up and a playing GIF posts it again, so it is taken down here
                // together with the files it kept.
                if (intent.hasExtra("notification_id")) {
                    int notificationId = intent.getIntExtra("notification_id", 0);
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
                    if (intent.hasExtra("insider_int_push")) {
                        sendBroadcast(InteractiveUtils.deleteIntent(this, intent.getStringExtra("camp_id")));
                    } else {
                        Intent stopGif = new Intent("delete_gif_broadcast");
                        stopGif.setPackage(getPackageName());
                        stopGif.putExtra("notification_id", notificationId);
                        sendBroadcast(stopGif);
                        StaticUtils.deleteGifBitmap(this, notificationId);
                    }
                }
            }
            startActivity(new Intent(this, Config.landingActivity));
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        finish();
    }
}
