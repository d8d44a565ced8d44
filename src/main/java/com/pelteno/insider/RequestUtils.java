/*
 * Runs the SDK's network and identifier work off the calling thread. Each public method hands a
 * Runnable to one shared pool and returns at once. The advertising-ID task stores the ID as the
 * "idfa" user attribute on Insider.Instance. The recommendation task fetches a JSON array and
 * passes it to a Recommendation callback, and the stop task posts session-stop data and, when
 * present, an error log. Failures inside the tasks go to Insider.Instance.putErrorLog and never
 * reach the caller.
 */
package com.pelteno.insider;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestUtils {

    private Context mApplicationContext;

    private ExecutorService mExecutorService;

    RequestUtils(final Context mApplicationContext) {
        this.mApplicationContext = mApplicationContext;
        // Up to five tasks run at once and the rest queue, so tasks from different calls can
        // finish in any order.
        mExecutorService = Executors.newFixedThreadPool(5);
    }


    public void getAdvertisingID() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Play services must be available first; getAdvertisingIdInfo blocks on I/O,
                    // which is why this runs on the pool.
                    if (StaticUtils.checkPlayServices(mApplicationContext)) {
                        AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mApplicationContext);
                        if (idInfo != null) {
                            String advertId = idInfo.getId();
                            if (advertId != null) {
                                HashMap<String, Object> userAttributes = new HashMap<>();
                                userAttributes.put("idfa", advertId);
                                Insider.Instance.setUserAttributes(userAttributes);
                            }
                        }
                    }
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // Do nothing
                } catch (Exception e) {
                    // The Play-services and I/O failures caught above are dropped without logging;
                    // only other exceptions reach the error log.
                    Insider.Instance.putErrorLog(e);
                }
            }
        });
    }

    public void getRecommendationData(String campaignTag, final Recommendation callback) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The "insider_rec_engine" resource is a format template filled with the
                    // campaign tag first and the partner name second.
                    String baseURL = String.format(StaticUtils.getStringById(mApplicationContext, "insider_rec_engine"), campaignTag, Config.partnerName);
                    String response = StaticUtils.startRequest(baseURL, new JSONObject(), mApplicationContext, false);
                    // The callback runs on a pool thread and is skipped entirely when the request
                    // or the JSON parse throws.
                    callback.loadRecommendationData(new JSONArray(response));
                } catch (final Exception e) {
                    Insider.Instance.putErrorLog(e);
                }
            }
        });
    }


    public void postStopData(final JSONObject stopParam, final JSONObject errorParam) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = StaticUtils.getSessionUrl(mApplicationContext, "insider_custom_endpoint", "insider_session_custom_stop", "insider_session_stop");
                    StaticUtils.startRequest(url, stopParam, mApplicationContext , true);
                    // The error log is sent only after the stop request returns, and only when
                    // errorParam has at least one key.
                    if (errorParam.length() != 0) {
                        StaticUtils.startRequest(StaticUtils.getStringById(mApplicationContext, "insider_error_log"), errorParam, mApplicationContext , false);
                    }

                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                }
            }
        });
    }


    /**
     * Implementations receive the parsed array on a worker thread, not the thread that asked for
     * it.
     */
    public interface Recommendation {
        void loadRecommendationData(JSONArray result);
    }

}
