package com.pelteno.insider;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry point for the app and for the SDK's own classes. It hands each call on to the
 * parts InsiderCore holds. Until an InsiderCore is created, calls do nothing.
 */
public enum Insider {
    Instance;

    /**
     * Theme the SDK wraps the activity in for the views it adds (the terms checkbox of an inapp).
     */
    public static int activityTheme;

    private volatile InsiderCore insiderCore;

    void setInsiderCore(InsiderCore insiderCore) {
        this.insiderCore = insiderCore;
    }

    /**
     * Safe on any thread: InsiderModel.putErrorLog is synchronised. Dropped before the SDK starts.
     */
    public void putErrorLog(Exception e) {
        InsiderCore core = insiderCore;
        if (core != null && core.getInsiderModel() != null && e != null) {
            core.getInsiderModel().putErrorLog(e);
        }
    }

    /**
     * Tags the event on the activity InsiderCore last saw resumed.
     */
    public void tagEvent(String eventName) {
        InsiderCore core = insiderCore;
        if (core != null) {
            tagEvent(core.getCurrentActivity(), eventName);
        }
    }

    /**
     * Counts the event for the session payload and analytics, then starts the inapp it triggers.
     */
    public void tagEvent(Activity activity, String eventName) {
        try {
            InsiderCore core = insiderCore;
            if (core != null && !core.isSdkDisabled()) {
                core.getInsiderModel().putEvent(eventName);
                core.getAnalyticsLoader().recordEvent(eventName);
                if (activity != null) {
                    core.getInappFactory().startInapp(eventName, activity);
                }
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * Attributes go into the session payload as they are and to analytics as text.
     */
    public void setUserAttributes(Map<String, Object> userAttributes) {
        try {
            InsiderCore core = insiderCore;
            if (core != null && userAttributes != null) {
                HashMap<String, String> customAttributes = new HashMap<>();
                for (Map.Entry<String, Object> entry : userAttributes.entrySet()) {
                    core.getInsiderModel().putDetails(entry.getKey(), entry.getValue());
                    customAttributes.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                core.getAnalyticsLoader().setCustomUserData(customAttributes);
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * One-shot read, see InsiderModel.getDeepLink.
     */
    public Object getDeepLinkData(String key) {
        InsiderCore core = insiderCore;
        return core != null ? core.getInsiderModel().getDeepLink(key) : null;
    }

    public void putDeepLinkingData(String key, Object data) {
        try {
            InsiderCore core = insiderCore;
            if (core != null) {
                core.getInsiderModel().putDeepLinkingData(key, data);
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    public void putPushLog(String key, String value) {
        try {
            InsiderCore core = insiderCore;
            if (core != null) {
                core.getInsiderModel().putPushLog(key, value);
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * See InsiderModel.putInteractiveLog: the named extras of the push's intent go into the log.
     */
    public void putInteractiveLog(Intent intent, String... values) {
        InsiderCore core = insiderCore;
        if (core != null) {
            core.getInsiderModel().putInteractiveLog(intent, values);
        }
    }
}
