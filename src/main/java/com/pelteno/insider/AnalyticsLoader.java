/*
 * Buffers analytics events, sales and custom user data until init has started the analytics
 * client, then forwards each call straight to it. Calls made before init are queued, and init
 * replays the queues in arrival order, clears them and marks the loader ready. saveUserData
 * flushes user data and returns the loader to that pre-init queuing state, so init must run again
 * before calls reach the client. Every failure goes to Insider.Instance.putErrorLog instead of
 * being thrown.
 */
package com.pelteno.insider;

import android.app.Activity;

import com.pelteno.insider.analytics.Analytics;
import com.pelteno.insider.models.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsLoader {

    /**
     * Starts true so calls made before init are queued rather than dropped; once init turns it
     * off, every call is ignored until saveUserData sets it back to true.
     */
    private boolean isAnalyticsEnabled = true;
    /**
     * Set only at the very end of init; while false, events and user data go to the queues below.
     */
    private boolean isAnalyticsReady = false;

    private List<Event> eventsListQueue = new ArrayList<>();
    private List<HashMap<String, String>> userDataQueue = new ArrayList<>();

    public void init(Activity activity, boolean isAnalyticsEnabled) {
        try {
            this.isAnalyticsEnabled = isAnalyticsEnabled;
            if (isAnalyticsEnabled) {
                Analytics.sharedInstance().init(activity.getApplicationContext(),
                        StaticUtils.getStringById(activity, "insider_analytics"),
                        Config.partnerName);
                Analytics.sharedInstance().enableCrashReporting();
                Analytics.sharedInstance().onStart(activity);

                // Replays queued items in the order received; an event without segmentation uses
                // the name-only call, so a trackSales call queued with null segmentation is
                // replayed without its quantity or sale amount.
                if (eventsListQueue.size() > 0) {
                    for (Event event : eventsListQueue) {
                        if (event.getSegmentation() != null)
                            Analytics.sharedInstance().recordEvent(event.getEvent(),
                                    event.getSegmentation(), event.getQuantity(), event.getSaleAmount());
                        else
                            Analytics.sharedInstance().recordEvent(event.getEvent());
                    }
                }

                if (userDataQueue.size() > 0) {
                    for (HashMap<String, String> userData : userDataQueue) {
                        Analytics.sharedInstance().userData.setCustomUserData(userData);
                    }
                }
            }
            // Queues are cleared even when analytics is disabled, so nothing queued earlier is
            // sent later; if replay throws, these steps are skipped and the loader stays not ready
            // with its queues intact.
            eventsListQueue.clear();
            userDataQueue.clear();
            isAnalyticsReady = true;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void onStart(Activity activity) {
        try {
            if (isAnalyticsEnabled && isAnalyticsReady)
                Analytics.sharedInstance().onStart(activity);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void onStop() {
        try {
            if (isAnalyticsEnabled && isAnalyticsReady)
                Analytics.sharedInstance().onStop();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void recordEvent(String eventName) {
        try {
            if (isAnalyticsEnabled) {
                if (isAnalyticsReady)
                    Analytics.sharedInstance().recordEvent(eventName);
                else {
                    Event event = new Event(eventName);
                    eventsListQueue.add(event);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void saveUserData() {
        try {
            if (isAnalyticsEnabled && isAnalyticsReady)
                Analytics.sharedInstance().userData.save();
            // Resets to the pre-init state, so later calls are queued again until the next init.
            isAnalyticsEnabled = true;
            isAnalyticsReady = false;
            eventsListQueue = new ArrayList<>();
            userDataQueue = new ArrayList<>();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void setCustomUserData(HashMap<String, String> customAttributes) {
        try {
            if (isAnalyticsEnabled) {
                if (isAnalyticsReady)
                    Analytics.sharedInstance().userData.setCustomUserData(customAttributes);
                else
                    userDataQueue.add(customAttributes);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void trackSales(String eventName, Map<String, String> segmentation, int quantity, double saleAmount) {
        try {
            if (isAnalyticsEnabled) {
                if (isAnalyticsReady)
                    Analytics.sharedInstance().recordEvent(eventName, segmentation, quantity, saleAmount);
                else {
                    Event event = new Event(eventName, segmentation, quantity, saleAmount);
                    eventsListQueue.add(event);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
