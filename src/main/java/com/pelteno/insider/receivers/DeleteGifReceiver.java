/*
 * Receives a broadcast carrying a notification id and deletes the GIF bitmap stored for that id.
 * The deletion runs on a new thread, keeping file work out of onReceive.
 */
package com.pelteno.insider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelteno.insider.StaticUtils;

public class DeleteGifReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        try {
            Log.e("Insider", "DeleteGifReceiver called");
            // Without the extra there is no id to delete, so the broadcast is ignored rather than
            // acting on the default of zero.
            if (intent == null || !intent.hasExtra("notification_id"))
                return;

            final int notificationId = intent.getIntExtra("notification_id", 0);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    StaticUtils.deleteGifBitmap(context, notificationId);
                }
            }).start();

        } catch (Exception e) {
        }
    }
}
