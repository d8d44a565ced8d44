package com.pelteno.insider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.pelteno.insider.apps.Apps;
import com.pelteno.insider.experiments.ExperimentFactory;
import com.pelteno.insider.inapps.InappFactory;
import com.pelteno.insider.location.InsiderLocationProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the SDK's sessions. Create it once in Application.onCreate, after Config is set, and hand
 * it to an InsiderApplicationCallback:
 * registerActivityLifecycleCallbacks(new InsiderApplicationCallback(new InsiderCore(this))).
 * A session starts with the first started activity and stops when the last one stops.
 */
public class InsiderCore {

    private Context mApplicationContext;
    private Utils mUtils;
    private InsiderModel mInsiderModel;
    private RequestUtils mRequestUtils;
    private AnalyticsLoader mAnalyticsLoader;
    private InappFactory mInappFactory;
    private ExperimentFactory mExperimentFactory;
    private InsiderLocationProvider mLocationProvider;
    private Activity mCurrentActivity;
    private int startedActivityCount = 0;
    private boolean sdkDisabled = false;

    public InsiderCore(Context context) {
        mApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUtils = new Utils(mApplicationContext);
        mInsiderModel = new InsiderModel(mUtils);
        mRequestUtils = new RequestUtils(mApplicationContext);
        mAnalyticsLoader = new AnalyticsLoader();
        mInappFactory = new InappFactory();
        mExperimentFactory = new ExperimentFactory(mApplicationContext);
        Insider.Instance.setInsiderCore(this);
        registerInappTestReceiver();
    }

    /**
     * InsiderGcmListenerService rebroadcasts an in-app test push that arrives in the foreground;
     * it is shown on the current activity.
     */
    private void registerInappTestReceiver() {
        try {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mCurrentActivity != null && intent.hasExtra(Constants.TEST_INAPP)) {
                        directInapp(intent.getStringExtra(Constants.TEST_INAPP), mCurrentActivity);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Constants.TEST_INAPP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mApplicationContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mApplicationContext.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    InsiderModel getInsiderModel() {
        return mInsiderModel;
    }

    AnalyticsLoader getAnalyticsLoader() {
        return mAnalyticsLoader;
    }

    InappFactory getInappFactory() {
        return mInappFactory;
    }

    boolean isSdkDisabled() {
        return sdkDisabled;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public void directInapp(String payload, Activity activity) {
        mInappFactory.directInapp(payload, activity);
    }

    public void tickStart(Activity activity) {
        try {
            if (startedActivityCount++ == 0) {
                startSession(activity);
            }
            if (!sdkDisabled) {
                mInappFactory.check(activity);
                mExperimentFactory.startExperimenting(activity);
                mAnalyticsLoader.onStart(activity);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * An inapp stays with an activity that is only covered, so it shows again when the activity
     * comes back (or is recreated); it goes when the activity finishes.
     */
    public void tickStop(Activity activity) {
        try {
            if (activity.isFinishing()) {
                mInappFactory.destroyInapp(activity.getClass().getSimpleName());
            }
            mAnalyticsLoader.onStop();
            if (startedActivityCount > 0 && --startedActivityCount == 0) {
                stopSession();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Replays the queued payloads and posts the session-start payload off the main thread; the
     * answer is handed on on the main thread.
     */
    private void startSession(final Activity activity) {
        try {
            sdkDisabled = false;
            mInsiderModel.initDetails(mApplicationContext);
            mInsiderModel.setCreatedAt(SystemClock.elapsedRealtime());
            mUtils.initGcmService();
            mRequestUtils.getAdvertisingID();
            if (Config.locationEnabled) {
                if (mLocationProvider == null) {
                    mLocationProvider = new InsiderLocationProvider(mInsiderModel);
                }
                mLocationProvider.startGeofencing();
                mLocationProvider.startConnection();
            }
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    StaticUtils.popQueue(mApplicationContext);
                    JSONObject payload = StaticUtils.setPayloadForGetInApp(mApplicationContext,
                            StaticUtils.isFirstRun(mApplicationContext));
                    String url = StaticUtils.getSessionUrl(mApplicationContext,
                            "insider_custom_endpoint", "insider_session_custom_start", "insider_session_start");
                    return StaticUtils.startRequest(url, payload, mApplicationContext, false);
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    loadSessionData(StaticUtils.validateJson(response), activity);
                }
            }.execute();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Nothing is handed on when the session has already stopped or the server disables the SDK.
     */
    private void loadSessionData(JSONObject json, Activity activity) {
        try {
            sdkDisabled = json.optBoolean("sdk_disabled", false);
            if (!sdkDisabled && startedActivityCount > 0) {
                JSONArray inapps = json.optJSONArray("inapps");
                if (inapps != null) {
                    mInappFactory.data(inapps);
                }
                mExperimentFactory.loadExperiments(json, mApplicationContext);
                mAnalyticsLoader.init(mCurrentActivity != null ? mCurrentActivity : activity,
                        json.optBoolean("analytics_status", false));
                JSONArray apps = json.optJSONArray("apps");
                if (apps != null) {
                    Apps.checkForApps(mInsiderModel, apps);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Posts the session payload with the error log, then clears the model for the next session.
     * What fails to send is queued by StaticUtils and replayed at the next start.
     */
    private void stopSession() {
        try {
            mAnalyticsLoader.saveUserData();
            mInsiderModel.setInAppLogData(mInappFactory.stopInapp());
            mExperimentFactory.stopExperiment();
            if (mLocationProvider != null) {
                mLocationProvider.stopConnection();
            }
            if (!sdkDisabled) {
                mInsiderModel.sessionStop();
                JSONObject payload = mInsiderModel.getPostPayload();
                JSONObject errors;
                // putErrorLog may run on any thread; it locks the model too.
                synchronized (mInsiderModel) {
                    errors = mInsiderModel.getExceptionPayload(mApplicationContext);
                }
                mRequestUtils.postStopData(payload, errors);
            }
            mInsiderModel.clearData();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
