/*
 * Receives push messages from Google Cloud Messaging and turns each one into either an in-app
 * signal or a system notification. onMessageReceived first updates the launcher badge from the
 * "badge" field. Then, if PushNotificationObserver has an observer and MyUtils.isForegrounded is
 * true, only the observer is invoked. Otherwise getNotificationDirector builds a navigation target
 * from notificationType and its id fields. sendNotification then posts a notification whose tap
 * opens splashActivity, carrying that director and the message text.
 */
package com.galnonia.isitok.Classes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.galnonia.R;
import com.galnonia.isitok.Activities.splashActivity;
import com.galnonia.isitok.Helpers.MyUtils;
import com.galnonia.isitok.Helpers.NotificationDirectionFactory;
import com.galnonia.isitok.Helpers.NotificationDirector;
import com.galnonia.isitok.Helpers.PushNotificationObserver;

import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GcmBroadcastReceiver extends GcmListenerService {


    /**
     * Returns null when notificationType is absent or not one of the five handled values. When
     * notificationId is not a decimal string, the director keeps its id 0.
     */
    private NotificationDirector getNotificationDirector(Bundle data){
        String notificationType = data.getString("notificationType");
        NotificationDirectionFactory factory = new NotificationDirectionFactory();
        NotificationDirector theDirector = null;
        if(notificationType != null) {
            if (notificationType.equals("Post")) {
                String postId = data.getString("postId");
                HashMap<String,Object> attributes = new HashMap<>();
                attributes.put("postId",postId);
                theDirector = factory.getNotificationDirection("Post",attributes);
            } else   if (notificationType.equals("Profile")) {
                String profileId = data.getString("profileId");
                HashMap<String,Object> attributes = new HashMap<>();
                attributes.put("profileId",profileId);
                theDirector = factory.getNotificationDirection("Profile",attributes);
            } else if (notificationType.equals("Comment")) {
                String postId = data.getString("postId");
                String commentId = data.getString("commentId");
                HashMap<String,Object> attributes = new HashMap<>();
                attributes.put("postId",postId);
                attributes.put("commentId",commentId);
                theDirector = factory.getNotificationDirection("Comment", attributes);
            }else if(notificationType.equals("chartWalk")){
                // These two types carry no attributes, so the factory receives null instead of a
                // map.
                theDirector = factory.getNotificationDirection("chartWalk", null);
            }else if(notificationType.equals("Notification")){
                theDirector = factory.getNotificationDirection("Notification", null);
            }
            if (theDirector != null) {
                try {
                    // Integer.valueOf also throws NumberFormatException when the notificationId
                    // key is missing, because it then receives null, so that case is swallowed as
                    // well.
                    theDirector.setNotificationId(Integer.valueOf(data.getString("notificationId")));
                } catch (NumberFormatException e) {
                }
            }
        }
        return theDirector;

    }

    private void sendNotification(String title, String message, NotificationDirector theDirector) {
        Intent intent = new Intent(this, splashActivity.class);
        intent.putExtra("message", message);
        Log.i("Send notification", "theDirector " + theDirector);
        intent.putExtra("notification_director", theDirector);
        // If splashActivity is already in the task, the activities above it are removed when the
        // notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A request code taken from the current time and truncated to int keeps each PendingIntent
        // distinct, so a tap opens the extras of its own notification rather than an earlier one.
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.appicon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.notification_large_icon))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification uses id 0, so a new one replaces the previous one in the tray instead
        // of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * A missing or non-numeric "badge" makes Integer.valueOf throw; the exception is only logged,
     * and the badge keeps its current count. A value of "3" shows 3 on the launcher icon.
     */
    private void setBadgeCount(Bundle data){
        String unreadCount = data.getString("badge");
        Log.i("Badge Counter", "setBadgeCount: " + unreadCount);
        try {
            int count = Integer.valueOf(unreadCount);
            ShortcutBadger.applyCount(getApplicationContext(), count);
        }
        catch(Exception e){
            Log.i("Error", "setBadgeCount: "+ e.getMessage());
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {

        Log.i("Gcm Brodcast Receiver", "onMessageReceived: ");
        String message = data.getString("message");
        String title = data.getString("title");
        Log.i("GcmBroadcastReceiver",message + title);
        setBadgeCount(data);
        // The in-app path is taken only when an observer is registered and the app is in the
        // foreground. Every other combination falls back to a system notification, so a foreground
        // app with no observer still gets one.
        if(PushNotificationObserver.getInstance().isObserverFound()){

            if(MyUtils.isForegrounded){
                PushNotificationObserver.getInstance().invokeNotification();
            }else{
                sendNotification(title,message,getNotificationDirector(data));
            }

        }else{
            sendNotification(title,message,getNotificationDirector(data));
        }


    }

}
