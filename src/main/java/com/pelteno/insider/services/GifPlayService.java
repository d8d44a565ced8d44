/*
 * Plays an animated GIF inside an expanded notification. onStartCommand registers a notification
 * id once and decodes its stored GIF on an AsyncTask. createAndUpdateNotification then redraws a
 * frame every 50 ms on the main-thread handler and re-posts the notification. Two concurrent maps
 * hold the per-id state: the current playback time and the number of completed passes. After
 * PLAY_LIMIT passes, or when the delete broadcast arrives, clearMap drops the id, and the service
 * stops itself once no ids remain.
 */
package com.pelteno.insider.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderActivity;
import com.pelteno.insider.R;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.receivers.GifPlayReceiver;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class GifPlayService extends Service {

    /**
     * Number of full passes through the GIF before animation halts and a still frame with a play
     * button is shown.
     */
    private final int PLAY_LIMIT = 5;
    private Context context;
    /**
     * Per notification id, the movie time in milliseconds of the next frame to draw.
     */
    private ConcurrentHashMap<Integer, Integer> timeIntervalMap;
    /**
     * Per notification id, how many full passes have completed. This count is compared against
     * PLAY_LIMIT.
     */
    private ConcurrentHashMap<Integer, Integer> intervalCap;
    private NotificationManager mNotificationManager;
    private Handler handler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            context = getApplicationContext();
            timeIntervalMap = new ConcurrentHashMap<>();
            intervalCap = new ConcurrentHashMap<>();
            handler = new Handler(getMainLooper());
            // Registered before any playback starts, so dismissing the animating notification
            // reaches deleteReceiver from its first frame.
            registerReceiver(deleteReceiver, new IntentFilter("delete_gif_broadcast"));
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pending frame runnables are dropped before the receiver is unregistered, so no frame
            // runs after teardown.
            handler.removeCallbacksAndMessages(null);
            unregisterReceiver(deleteReceiver);
            intervalCap.clear();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            // An intent without an id is ignored, since every later step is keyed by it.
            if (intent == null || !intent.hasExtra("notification_id"))
                return super.onStartCommand(intent, flags, startId);

            final int notificationId = intent.getIntExtra("notification_id", 0);

            // A repeated start for an id that is already playing is ignored, so one GIF never gets
            // two frame loops.
            if (timeIntervalMap.containsKey(notificationId))
                return super.onStartCommand(intent, flags, startId);
            else {
                // Both maps start at zero: time 0 ms and no completed passes.
                timeIntervalMap.put(notificationId, 0);
                intervalCap.put(notificationId, 0);
            }

            // The file is decoded in doInBackground, and the notification is built from
            // onPostExecute on the main thread.
            new AsyncTask<Void, Void, Movie>() {

                protected Movie loadMovie(Void... params) {
                    InputStream inputStream;
                    Movie movie = null;
                    try {
                        inputStream = StaticUtils.getInputStreamFromFile(context, notificationId);

                        // If reading or decoding throws, the error is logged and null is returned,
                        // which createAndUpdateNotification treats as nothing to play.
                        movie = Movie.decodeStream(inputStream);
                        StaticUtils.closeSilently(inputStream);
                    } catch (Exception e) {
                        Insider.Instance.putErrorLog(e);
                    }
                    return movie;
                }

                protected void showMovie(Movie result) {
                    super.onPostExecute(result);
                    try {
                        createAndUpdateNotification(result, intent);
                    } catch (Exception e) {
                        Insider.Instance.putErrorLog(e);
                    }


                }

                @Override
                protected Movie doInBackground(final Void... params) {
                    return loadMovie(params);
                }

                @Override
                protected void onPostExecute(final Movie result) {
                    showMovie(result);
                }


            }.execute();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        // Every path that gets past the early returns ends here with the base class's start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles dismissal of the animating notification. It removes the stored bitmap on a separate
     * thread, cancels the notification and forgets the id, which may stop the service.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {

            try {
                final int notificationId = intent.getIntExtra("notification_id", 0);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StaticUtils.deleteGifBitmap(getApplicationContext(), notificationId);
                        } catch (Exception e) {
                            Insider.Instance.putErrorLog(e);
                        }
                    }
                }).start();

                mNotificationManager.cancel(notificationId);
                clearMap(notificationId);
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
    };

    /**
     * Forgets one id in both maps. When no ids remain the service stops itself, and this is the
     * only place stopSelf is called.
     */
    private void clearMap(int notificationId) {
        try {
            timeIntervalMap.remove(notificationId);
            intervalCap.remove(notificationId);
            if (timeIntervalMap.size() == 0)
                stopSelf();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private void createAndUpdateNotification(final Movie movie, final Intent intent) {
        try {
            final int notificationId = intent.getIntExtra("notification_id", 0);
            // Below Jelly Bean the expanded view is not drawn into, so playback is skipped just as
            // for a failed decode.
            if (movie == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Nothing plays for this id, so it is forgotten and the service can stop.
                clearMap(notificationId);
                return;
            }

            // One notification and one bitmap are reused for every frame, and only the image in
            // the expanded view changes between notify calls.
            final Notification notification = createNotification(intent, null, false);
            final Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            final int duration = movie.duration();

            // Each run draws one frame and reposts itself after 50 ms for as long as the id is
            // tracked and under the limit.
            handler.post(new Runnable() {
                public void run() {
                    try {
                        // Once the id has been cleared, for example by deleteReceiver, the run
                        // returns without reposting and the loop ends.
                        if (!timeIntervalMap.containsKey(notificationId) || !intervalCap.containsKey(notificationId)) {
                            return;
                        }

                        if (intervalCap.get(notificationId) < PLAY_LIMIT) {
                            int time = timeIntervalMap.get(notificationId);
                            // A time past the duration means one pass is done: time rewinds to 0
                            // and the pass count rises, with no frame drawn on that tick. For a
                            // 1000 ms GIF, frames are drawn at 0, 50 and so on up to 1000, and the
                            // tick at 1050 resets.
                            if (duration < time) {
                                timeIntervalMap.put(notificationId, 0);
                                intervalCap.put(notificationId, intervalCap.get(notificationId) + 1);
                            } else {
                                Canvas canvas = new Canvas(bitmap);
                                movie.setTime(timeIntervalMap.get(notificationId));
                                movie.draw(canvas, 0, 0);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    notification.bigContentView.setImageViewBitmap(R.id.gifIv, bitmap);
                                // Advancing by 50 keeps the movie position in step with the 50 ms
                                // repost delay.
                                timeIntervalMap.put(notificationId, time += 50);

                                mNotificationManager.notify(intent.getIntExtra("notification_id", 0), notification);
                            }
                            handler.postDelayed(this, 50);
                        } else if (intervalCap.get(notificationId) == PLAY_LIMIT) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                clearMap(notificationId);
                                mNotificationManager.notify(notificationId, createNotification(intent, bitmap, true));
                            }
                        }

                    } catch (Exception e) {
                        Insider.Instance.putErrorLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Builds a notification from the intent's title and message extras. With showGif false it is
     * the animating version, whose delete intent targets deleteReceiver. With true it is the final
     * still version, with a different delete action and a visible play button. When a bitmap is
     * given, the play button broadcasts to GifPlayReceiver with the original extras.
     */
    private Notification createNotification(Intent intent, Bitmap bitmap, boolean showGif){
        Notification notification = null;
        try {
            Intent resultIntent = new Intent(this, InsiderActivity.class);
            resultIntent.putExtras(intent);
            final int notificationId = intent.getIntExtra("notification_id", 0);
            PendingIntent deletePending = StaticUtils.getGifDeletePendingIntent(context, (showGif) ? "delete_seperate_gif_broadcast" : "delete_gif_broadcast", notificationId);
            // The current time, truncated to int, is the request code, so successive
            // PendingIntents usually differ and FLAG_UPDATE_CURRENT does not replace another one's
            // extras.
            PendingIntent resultPending = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            int smallIcon = StaticUtils.getDrawableById(getApplicationContext(), "insider_notification_icon");
            // Falls back to the app's own icon when no insider_notification_icon drawable exists.
            int smallIconId = (smallIcon != 0) ? smallIcon : getApplicationInfo().icon;

            notification = new NotificationCompat.Builder(context).setSmallIcon(smallIconId)
                    .setAutoCancel(true)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("message"))
                    .setTicker(intent.getStringExtra("message"))
                    .setDeleteIntent(deletePending)
                    .setContentIntent(resultPending)
                    .build();
            // The expanded view is replaced after build with a custom layout, and frames are later
            // drawn into its gifIv image.
            notification.bigContentView = new RemoteViews(context.getPackageName(),
                    R.layout.ins_lay_xcv_expanded);

            notification.bigContentView.setImageViewResource(R.id.notify_icon, smallIconId);
            notification.bigContentView.setTextViewText(R.id.notTitleTv, intent.getStringExtra("title"));
            notification.bigContentView.setTextViewText(R.id.notDescTv, intent.getStringExtra("message"));
            notification.bigContentView.setViewVisibility(R.id.playGifBt, (showGif) ? View.VISIBLE : View.GONE);

            if (bitmap != null) {
                notification.bigContentView.setImageViewBitmap(R.id.gifIv, bitmap);

                Intent gifPlayIntent = new Intent("gif_play_clicked");
                gifPlayIntent.setClass(this, GifPlayReceiver.class);
                gifPlayIntent.putExtras(intent);
                PendingIntent gifPlayPending = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), gifPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.bigContentView.setOnClickPendingIntent(R.id.playGifBt, gifPlayPending);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return notification;
    }

}
