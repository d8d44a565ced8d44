package com.pelteno.insider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelteno.insider.Insider;
import com.pelteno.insider.services.GifPlayService;

/**
 * Play on a GIF notification: starts GifPlayService with the push's extras, so it animates the
 * notification named by notification_id.
 */
public class GifPlayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && "gif_play_clicked".equals(intent.getAction())) {
                Intent gifPlayIntent = new Intent(context, GifPlayService.class);
                gifPlayIntent.putExtras(intent);
                context.startService(gifPlayIntent);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
