package com.galnonia.isitok.Helpers;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.FacebookSdk;
import com.galnonia.R;
import com.galnonia.isitok.Activities.splashActivity;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.PrefsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelteno.insider.Config;
import com.pelteno.insider.InsiderApplicationCallback;
import com.pelteno.insider.InsiderCore;

/**
 * The application. It readies what every screen reads (the prefs context, the tracker) and
 * starts the Insider SDK.
 */
public class App extends Application {

    /**
     * The one server setting: scheme and host (e.g. http://127.0.0.1:8080) that take the place of
     * those in the app's and the SDK's base URLs.
     */
    private static final String SERVER_PROPERTY = "isitok.server";

    private Tracker mTracker;

    // The adapters set their own tags on the views Glide loads into, so Glide keeps its request
    // under an id of its own; this may be set once per process, before the first load.
    static {
        ViewTarget.setTagId(R.id.glide_request);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // splashActivity sets the context only when online, but the sign-in screens store the
        // token through PrefsManager after an offline start as well.
        PrefsManager.context = getApplicationContext();
        Globals.mTracker = getDefaultTracker();
        // MainLogin's Facebook button needs the SDK started before it is inflated.
        FacebookSdk.sdkInitialize(this);

        // Config must be complete before InsiderCore makes its InsiderModel.
        Config.partnerName = getString(R.string.app_name);
        if (System.getProperty(SERVER_PROPERTY) != null) {
            Config.customEndpoint = server(getString(R.string.insider_custom_endpoint));
        }
        Config.landingActivity = splashActivity.class;
        // The app's own pushes replace one another as well.
        Config.pushCollapse = true;
        Config.locationEnabled = true;
        registerActivityLifecycleCallbacks(new InsiderApplicationCallback(new InsiderCore(this)));
    }

    /**
     * Made once and shared by every screen.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }

    /**
     * With the isitok.server property given, url with its scheme and host replaced by it:
     * "https://www.app.example/api/" becomes "http://127.0.0.1:8080/api/". Without it, url as it is.
     */
    public static String server(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }
}
