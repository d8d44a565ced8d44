/*
 * Turns an incoming GCM data bundle into a posted notification, or hands it elsewhere. For a
 * notification, onMessageReceived picks an ID and copies the payload into the launch intent. It
 * then fetches any still image, chooses a big-picture or big-text style, applies sound, icon and
 * colour, and builds the notification. Interactive and GIF payloads then add their own handling on
 * top of the built object before it is posted under that ID. Any exception stops processing at the
 * failing step and is logged at the bottom.
 */
package com.pelteno.insider.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GcmReceiver;
import com.pelteno.insider.Config;
import com.pelteno.insider.Constants;
import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderActivity;
import com.pelteno.insider.R;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.interactive.InteractiveManager;
import com.pelteno.insider.interactive.InteractiveUtils;
import com.pelteno.insider.models.InteractivePush;
import com.pelteno.insider.pushes.PushUtils;
import com.pelteno.insider.receivers.GifPlayReceiver;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles every GCM message this app receives. An in-app test payload is rebroadcast only while
 * the app is in the foreground. A payload whose "source" is "Insider" becomes a notification.
 * Anything else, including a test payload that arrives while the app is in the background, is
 * forwarded to the app's own GCM listener service.
 */
public class InsiderGcmListenerService extends GcmListenerService {

  @Override
  public void onMessageReceived(String from, Bundle data) {
    final Context context = getApplicationContext();
    // A null bundle is ignored outright; nothing is shown or forwarded.
    if (data != null) {
      try {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (data.containsKey("inapp_test") && StaticUtils.isAppOnForeground(context)) {
          Intent inAppTestIntent = new Intent(Constants.TEST_INAPP);
          // The broadcast action and the extra key are both Constants.TEST_INAPP, so receivers
          // read the payload string under the action name.
          inAppTestIntent.putExtra(Constants.TEST_INAPP, data.getString("inapp_test"));
          sendBroadcast(inAppTestIntent);
        } else if (data.containsKey("source") && data.getString("source") != null && data.getString("source").equals("Insider")) {
          int notificationId;

          // if collapse key has been adjusted
          if (!Config.pushCollapse) {
            // Seconds since the epoch serve as the ID, so each push gets its own notification; two
            // pushes in the same second share an ID and the later replaces the earlier.
            notificationId = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
          } else {
            // A fixed ID makes every push replace the previous one, so only the latest stays on
            // screen.
            notificationId = 9873562;
          }

          // Clearing any notification already under this ID first means the new one is posted
          // fresh rather than updated in place.
          notificationManager.cancel(notificationId);

          Intent pushIntent = new Intent(context, InsiderActivity.class);

          // skip adding extras on these types of keys
          List<String> skippables = Arrays.asList("from", "collapse_key", "image_url", "buttons");
          // Every other payload entry is copied as a string extra, so the opened activity sees
          // numbers and booleans as text; keys in skippables and null values are dropped.
          for (String key : data.keySet()) {
            Object valueObj = data.get(key);

            if (valueObj != null && key != null) {
              if (!skippables.contains(key)) {
                pushIntent.putExtra(key, String.valueOf(valueObj));
              }
            }
          }

          NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
          Bitmap remoteImage = null;
          // Only non-GIF URLs are downloaded here, and the download finishes before the
          // notification is built, so a slow server delays the whole push; if no bitmap comes
          // back, the big-text style below is used.
          if (data.containsKey("image_url") && data.getString("image_url") != null) {
            if (!data.getString("image_url").contains(".gif")) {
              // request for Bitmap
              remoteImage = StaticUtils.getBitmapFromURL(data.getString("image_url"));
            }
          }

          if (remoteImage != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(remoteImage)
                .setBigContentTitle(data.getString("title"))
                .setSummaryText(data.getString("message")));
          } else {
            // it has no image or image can not be cast
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")));
          }

          int iconId = InteractiveUtils.getIcon(context);

          // Normal Interactive push
          if (data.containsKey("insider_int_push")) {
            // The activity gets the ID so it can refer to this notification; the delete intent is
            // built from camp_id and fires when the user dismisses it.
            pushIntent.putExtra("notification_id", notificationId);
            builder.setDeleteIntent(InteractiveUtils.getInteractiveDeletePendingIntent(this, data.getString("camp_id")));
          } else {
            // Gif Image control
            if (data.containsKey("image_url") && data.getString("image_url").contains(".gif")) {
              pushIntent.putExtra("notification_id", notificationId);
              // The delete intent is keyed by the same ID that the GIF frame is saved under
              // further down.
              builder.setDeleteIntent(StaticUtils.getGifDeletePendingIntent(this, "delete_seperate_gif_broadcast", notificationId));
            }
          }

          // Millisecond time truncated to int gives each push its own request code; with
          // FLAG_UPDATE_CURRENT a reused code would overwrite the extras of an earlier
          // notification's pending intent.
          int intentKey = (int) System.currentTimeMillis();
          PendingIntent pendingIntent = PendingIntent.getActivity(this, intentKey, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

          // DEFAULT_SOUND is left out here because a default sound flag would take the place of
          // the custom sound set just before.
          if (data.containsKey("sound")) {
            builder.setSound(PushUtils.getSound(context, data.getString("sound")))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
          } else {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
          }

          builder.setSmallIcon(iconId)
              .setContentTitle(data.getString("title"))
              .setContentText(data.getString("message"))
              .setTicker(data.getString("message"))
              .setContentIntent(pendingIntent)
              .setAutoCancel(true);

          Bitmap largeIcon = PushUtils.getLargeIcon(context);
          if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
          }

          int pushColor = PushUtils.getColor(context);
          // A colour of 0 is treated as not configured and leaves the platform default.
          if (pushColor != 0) {
            builder.setColor(pushColor);
          }

          // Built before the interactive and GIF steps because both work on the finished
          // Notification object, and the GIF step writes bigContentView directly into it.
          Notification notification = builder.build();

          // Interactive layouts are only attempted from Jelly Bean up; on older devices the plain
          // notification built above is posted unchanged.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && data.containsKey("insider_int_push")) {
            InteractivePush interactivePush = InteractiveUtils.getInteractivePayload(data.getString("insider_int_push"));

            // Files are saved before the map list is checked, so they are stored even when that
            // list turns out empty.
            InteractiveManager.saveFilesInternally(context, interactivePush, data.getString("camp_id"));

            boolean successful = false;
            // An empty map list skips both presenters and leaves successful false, so the
            // campaign's delete broadcast is sent below.
            if (interactivePush.getMapList().size() > 0) {
              pushIntent.putExtra("interactivePush", interactivePush);
              // Type 2 also marks the intent with interactiveType so the receiving side can tell a
              // discovery push apart; type 1 and any unknown type take the same normal path.
              switch (interactivePush.getInteractivePushType()) {
                case 1:
                  // Normal category (Button Text, DeepLink)
                  successful = InteractiveManager.pushInteractive(context, notification, pushIntent, iconId);
                  break;
                case 2:
                  // Discover category (Land deep and view an image)
                  pushIntent.putExtra("interactiveType", 2);
                  successful = InteractiveManager.pushDiscovery(context, notification, pushIntent, iconId);
                  break;
                default:
                  // Normal category (Button Text, DeepLink)
                  successful = InteractiveManager.pushInteractive(context, notification, pushIntent, iconId);
                  break;
              }
            }

            // Any failure to show the interactive variant sends the campaign's delete intent as a
            // broadcast right away.
            if (!successful) {
              sendBroadcast(InteractiveUtils.deleteIntent(this, data.getString("camp_id")));
            }
          }

          // push has gif image
          if (data.getString("image_url") != null) {
            if (data.getString("image_url").contains(".gif")) {
              // we can use custom layout
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The GIF is downloaded and written to storage under this notification ID after
                // any earlier file for that ID is removed, then read back as one bitmap shown as
                // the still frame.
                InputStream urlStream = StaticUtils.getStreamFromURL(data.getString("image_url"));

                StaticUtils.deleteGifBitmap(context, notificationId);
                StaticUtils.saveBitmap(context, urlStream, notificationId);

                Bitmap gifFrame = StaticUtils.getBitmapFromStream(context, notificationId);

                Intent gifPlayIntent = new Intent("gif_play_clicked");
                gifPlayIntent.setClass(this, GifPlayReceiver.class);
                gifPlayIntent.putExtra("notification_id", notificationId);
                gifPlayIntent.putExtra("title", data.getString("title"));
                gifPlayIntent.putExtra("message", data.getString("message"));
                // putExtras copies every extra of pushIntent, so the receiver gets the whole
                // payload along with the ID, title and message.
                gifPlayIntent.putExtras(pushIntent);

                // Uses the same time-based request code scheme as the content intent, so separate
                // GIF pushes do not overwrite each other's play intents.
                PendingIntent gifPlayPendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), gifPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Setting bigContentView replaces the expanded style chosen earlier, so a GIF push
                // shows this custom layout with the still frame, the app icon and a play button.
                notification.bigContentView = new RemoteViews(context.getPackageName(), R.layout.ins_lay_xcv_expanded);
                notification.bigContentView.setImageViewBitmap(R.id.gifIv, gifFrame);
                notification.bigContentView.setImageViewResource(R.id.notify_icon, iconId);
                notification.bigContentView.setOnClickPendingIntent(R.id.playGifBt, gifPlayPendingIntent);
                notification.bigContentView.setTextViewText(R.id.notTitleTv, data.getString("title"));
                notification.bigContentView.setTextViewText(R.id.notDescTv, data.getString("message"));
              }
            }
          }

          // Posted under the same ID cancelled at the start; with the fixed ID this replaces the
          // previous push.
          notificationManager.notify(notificationId, notification);
        } else {
          // not an Insider push: hand it over to the app's GCM listener
          Intent eMIntent = new Intent();
          // The full bundle is copied across under the standard GCM receive action, so the target
          // sees the message's original extras unchanged.
          eMIntent.putExtras(data);
          eMIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
          eMIntent.setComponent(new ComponentName(this.getPackageName(), "com.galnonia.isitok.Classes.GcmBroadcastReceiver"));
          GcmReceiver.startWakefulService(this, eMIntent);
        }
      } catch (Exception ex) {
          // Errors are logged and swallowed; the message is dropped, not retried.
          Insider.Instance.putErrorLog(ex);
      }
    }
  }

}
