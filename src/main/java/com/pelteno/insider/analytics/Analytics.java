/*
 * Records analytics sessions, events, crashes and custom user data as URL-encoded query strings
 * kept in an AnalyticsStore, then sends them on a single background thread. init must run before
 * onStart, onStop or recordEvent, since those use the store without a null check. onStart and
 * onStop count started activities: the first start queues a begin_session request, and the last
 * stop flushes waiting events and queues an end_session request. Each request begins with the
 * prefix of app key, device id, time, hour and day of week. tick sends the queue and removes a
 * request only after a non-empty response, so unsent ones wait for the next run.
 */
package com.pelteno.insider.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Analytics engine. Events and requests are kept in AnalyticsStore and sent in order to
 * <server>/i?app_key&device_id&timestamp&hour&dow&... on one background thread. A request stays
 * queued until the server answers it with HTTP 200 and a body.
 */
public class Analytics {

    /**
     * Queued events are sent once this many are waiting, and at the end of the session.
     */
    private static final int EVENT_QUEUE_THRESHOLD = 10;

    /**
     * One shared instance, so calls from every activity share one activity count, one store and
     * one executor.
     */
    private static final Analytics sharedInstance = new Analytics();

    public final UserData userData = new UserData();

    /**
     * A single thread means tick runs never overlap, and requests leave in the store's order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Context context;
    private AnalyticsStore store;
    private String serverURL;
    private String appKey;
    private String deviceId;
    /**
     * Number of started activities; zero means no session is running.
     */
    private int activityCount;
    private long sessionStart;
    private boolean crashReportingEnabled;

    public static Analytics sharedInstance() {
        return sharedInstance;
    }

    public synchronized void init(Context context, String serverURL, String appKey) {
        // The store is kept across sessions, so a run in progress goes on with the same one.
        if (store == null || this.context != context.getApplicationContext()) {
            store = new AnalyticsStore(context.getApplicationContext());
        }
        this.context = context.getApplicationContext();
        // A trailing slash is trimmed so that appending "/i?" gives one slash, e.g. "host/"
        // becomes "host" and requests go to "host/i?...".
        this.serverURL = serverURL.endsWith("/") ? serverURL.substring(0, serverURL.length() - 1) : serverURL;
        this.appKey = appKey;
        this.deviceId = StaticUtils.getAndroidId(this.context);
    }

    /**
     * An uncaught exception is stored as a crash request before the previous handler runs; it is
     * sent with the next requests.
     */
    public synchronized void enableCrashReporting() {
        // The flag installs the handler once, so a repeated call cannot wrap the handler around
        // itself.
        if (!crashReportingEnabled) {
            crashReportingEnabled = true;
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    try {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        JSONObject crash = metrics();
                        crash.put("_error", sw.toString());
                        crash.put("_nonfatal", false);
                        // Before init the store is null; the crash is then lost, but the previous
                        // handler still runs.
                        if (store != null) {
                            store.addConnection(prefix() + "&crash=" + encode(crash.toString()));
                        }
                    } catch (Exception ex) {
                        // the app is going down anyway
                    }
                    // Chaining keeps whatever crash handling was installed before, such as the
                    // platform's default.
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(t, e);
                    }
                }
            });
        }
    }

    /**
     * The first started activity begins a session.
     */
    public synchronized void onStart(Activity activity) {
        ++activityCount;
        // Only the first start opens a session; further starts only raise the count.
        if (activityCount == 1) {
            sessionStart = System.currentTimeMillis();
            store.addConnection(prefix() + "&begin_session=1&metrics=" + encode(metrics().toString()));
            tick();
        }
    }

    /**
     * The last stopped activity ends the session; waiting events go with it.
     */
    public synchronized void onStop() {
        // The guard keeps the count from going below zero when onStop arrives without a matching
        // onStart.
        if (activityCount > 0) {
            --activityCount;
            if (activityCount == 0) {
                // Events are flushed first, so their request is queued ahead of end_session.
                sendEvents();
                // Whole seconds, e.g. 95500 ms since sessionStart gives 95.
                long duration = (System.currentTimeMillis() - sessionStart) / 1000;
                store.addConnection(prefix() + "&end_session=1&session_duration=" + duration);
                tick();
            }
        }
    }

    public synchronized void recordEvent(String key) {
        recordEvent(key, null, 1, 0);
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count, double sum) {
        Calendar calendar = Calendar.getInstance();
        // Time is stored in seconds; Calendar numbers days 1 to 7 from Sunday, so subtracting 1
        // gives 0 for Sunday through 6 for Saturday, matching prefix().
        store.addEvent(key, segmentation, System.currentTimeMillis() / 1000,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.DAY_OF_WEEK) - 1, count, sum, 0);
        // With the threshold of 10, the tenth waiting event makes all ten go out as one request.
        if (store.eventsList().size() >= EVENT_QUEUE_THRESHOLD) {
            sendEvents();
            tick();
        }
    }

    /**
     * Moves the stored events into one events request.
     */
    private void sendEvents() {
        // The list is read once, and exactly these events are removed after their request is
        // queued.
        List<Event> events = store.eventsList();
        if (events.size() > 0) {
            JSONArray array = new JSONArray();
            for (Event event : events) {
                array.put(event.toJson());
            }
            store.addConnection(prefix() + "&events=" + encode(array.toString()));
            store.removeEvents(events);
        }
    }

    private String prefix() {
        Calendar calendar = Calendar.getInstance();
        return "app_key=" + encode(appKey) + "&device_id=" + encode(deviceId)
                + "&timestamp=" + (System.currentTimeMillis() / 1000)
                + "&hour=" + calendar.get(Calendar.HOUR_OF_DAY)
                + "&dow=" + (calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    private JSONObject metrics() {
        JSONObject metrics = new JSONObject();
        try {
            metrics.put("_os", "Android");
            metrics.put("_os_version", Build.VERSION.RELEASE);
            metrics.put("_device", Build.MODEL);
            metrics.put("_app_version", StaticUtils.getAppVersion(context));
            metrics.put("_locale", Locale.getDefault().toString());
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return metrics;
    }

    /**
     * A null value becomes an empty parameter, and an encoding failure also yields an empty
     * string.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends the stored requests in order off the main thread. The first one that fails stops the
     * run and stays queued with the rest.
     */
    private void tick() {
        // Copied into finals so the background run uses the store, context and server chosen when
        // it was scheduled, even if init replaces them later.
        final AnalyticsStore currentStore = store;
        final Context currentContext = context;
        final String currentServerURL = serverURL;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String connection : currentStore.connections()) {
                        if (connection.length() == 0) {
                            continue;
                        }
                        String response = StaticUtils.startRequest(currentServerURL + "/i?" + connection,
                                new JSONObject(), currentContext, false);
                        // An empty response counts as failure: the loop stops, leaving this
                        // request and all later ones queued for the next tick.
                        if (response.length() == 0) {
                            break;
                        }
                        currentStore.removeConnection(connection);
                    }
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                }
            }
        });
    }

    /**
     * Custom user data, sent as user_details when saved.
     */
    public class UserData {

        private final Map<String, String> custom = new HashMap<>();

        public void setCustomUserData(HashMap<String, String> customUserData) {
            // Locks the outer instance, the same lock as its synchronized methods, so custom data
            // and the store change under one lock.
            synchronized (Analytics.this) {
                if (customUserData != null) {
                    custom.putAll(customUserData);
                }
            }
        }

        public void save() {
            synchronized (Analytics.this) {
                if (custom.size() > 0 && store != null) {
                    try {
                        JSONObject userDetails = new JSONObject();
                        userDetails.put("custom", new JSONObject(custom));
                        store.addConnection(prefix() + "&user_details=" + encode(userDetails.toString()));
                        // Cleared only after the request is queued; if building the JSON throws,
                        // the data stays for the next save.
                        custom.clear();
                        tick();
                    } catch (Exception e) {
                        Insider.Instance.putErrorLog(e);
                    }
                }
            }
        }
    }
}
