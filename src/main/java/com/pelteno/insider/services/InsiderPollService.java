/*
 * Watches device location and reports when the device crosses into or out of stored circular
 * geofences. onCreate builds and connects a GoogleApiClient, and onConnected then requests fused
 * location updates if fine location is granted. Each update is checked against every row from
 * LocationDatabaseHelper. A transition flips that row's entered flag and sends an enter or exit
 * event to the server. A per identifier-and-status 24-hour throttle, kept in the "geofences"
 * SharedPreferences, sets eligible_for_push. onDestroy stops updates and disconnects.
 */
package com.pelteno.insider.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pelteno.insider.Config;
import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.location.LocationDatabaseHelper;
import com.pelteno.insider.models.LocationModel;

import java.sql.Timestamp;
import java.util.Map;

import org.json.JSONObject;

public class InsiderPollService extends Service implements GoogleApiClient.ConnectionCallbacks {

  private GoogleApiClient googleApiClient;
  private Context applicationContext;
  private LocationDatabaseHelper locationDatabaseHelper;
  private SharedPreferences sharedPreferences;

  /**
   * Runs for each fused location update; distanceTo returns metres, so each stored radius is read
   * as metres.
   */
  private LocationListener locationListener = new LocationListener() {

    @Override
    public void onLocationChanged(Location location) {
      try {
        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
        for (LocationModel locationModel : locationDatabaseHelper.getAllLocations()) {
          // The provider name does not matter; this Location only carries the stored centre for
          // distanceTo.
          Location myLocation = new Location("");
          myLocation.setLatitude(locationModel.getLatitude());
          myLocation.setLongitude(locationModel.getLongitude());
          if (location.distanceTo(myLocation) > locationModel.getRadius()) {
            // out of Bounds
            if (locationModel.isEntered() == 1) {
              locationDatabaseHelper.doExit(locationModel.getIdentifier());
              logGeofence(locationModel.getIdentifier(), "exit", currentTimestamp);
            }
          } else {
            // inside
            if (locationModel.isEntered() == 0) {
              locationDatabaseHelper.doEnter(locationModel.getIdentifier());
              logGeofence(locationModel.getIdentifier(), "enter", currentTimestamp);
            }
          }
        }
        // Pruning runs after every location update, not only after transitions.
        removeOldGeofences(currentTimestamp);
      } catch (Exception ex) {
        Insider.Instance.putErrorLog(ex);
      }
    }

  };

  /**
   * Created lazily and cached, so every caller shares one handle to the "geofences" file.
   */
  private SharedPreferences getSharedPreferences() {
    if (sharedPreferences == null) {
      sharedPreferences = getApplicationContext().getSharedPreferences("geofences", MODE_PRIVATE);
    }
    return sharedPreferences;
  }

  private void logGeofence(final String identifier, final String status, Timestamp currentTimestamp) {
    boolean eligibleForPush = true;
    JSONObject params = new JSONObject();
    try {
      String key = identifier + "-" + status;
      // 86,400,000 ms is 24 hours, and a missing key reads as 0, so the first event for a key is
      // eligible. Example: an exit at T stores T; another exit 2 hours later differs by 7,200,000,
      // under the limit, so it is sent with eligible_for_push false and T is kept, so the window
      // still runs from T.
      if (currentTimestamp.getTime() - getSharedPreferences().getLong(key, 0) > 60 * 60 * 24 * 1000) {
        // eligible for push;
        getSharedPreferences().edit().putLong(key, currentTimestamp.getTime()).apply();
      } else {
        eligibleForPush = false;
      }
      params.put("partner_name", Config.partnerName);
      params.put("udid", StaticUtils.getAndroidId(this));
      params.put("identifier", identifier);
      params.put("status", status);
      params.put("eligible_for_push", eligibleForPush);
      // The request runs off the main thread, and its response string is ignored.
      new AsyncTask<JSONObject, Integer, String>() {

        @Override
        protected String doInBackground(JSONObject... params) {
          return StaticUtils.startRequest(StaticUtils.getSessionUrl(applicationContext, "insider_custom_endpoint", "insider_custom_geofences_notify", "insider_get_geofences_notify"), params[0], applicationContext, false);
        }

      }.execute(params);
    } catch (Exception ex) {
      Insider.Instance.putErrorLog(ex);
    }
  }

  /**
   * Dropping keys older than 24 hours does not change eligibility, since a missing key reads as 0
   * and counts as eligible anyway; it only keeps the file from growing.
   */
  private void removeOldGeofences(Timestamp currentTimestamp) {
    try {
      Map<String, ?> entries = getSharedPreferences().getAll();
      for (String key : entries.keySet()) {
        if (currentTimestamp.getTime() - getSharedPreferences().getLong(key, 0) > 60 * 60 * 24 * 1000) {
          getSharedPreferences().edit().remove(key).apply();
        }
      }
    } catch (Exception ex) {
      Insider.Instance.putErrorLog(ex);
    }
  }

  /**
   * pollingGeofence is in seconds and is scaled to milliseconds; at 0 or below the request keeps
   * the library's default settings.
   */
  protected LocationRequest buildLocationRequest() {
    LocationRequest locationRequest = new LocationRequest();
    try {
      if (Config.pollingGeofence > 0) {
        locationRequest.setInterval(Config.pollingGeofence * 1000);
        locationRequest.setFastestInterval(Config.pollingGeofence * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
      }
    } catch (Exception ex) {
      Insider.Instance.putErrorLog(ex);
    }
    return locationRequest;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY has the system recreate the service after it is killed; onCreate then connects
    // again and updates resume.
    return START_STICKY;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onConnected(@Nullable Bundle bundle) {
    try {
      // Without fine location permission nothing is requested, so the service stays connected but
      // idle; the permission is not checked again later.
      if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, buildLocationRequest(), locationListener);
      }
    } catch (Exception ex) {
      Insider.Instance.putErrorLog(ex);
    }
  }

  @Override
  public void onConnectionSuspended(int i) {

  }

  @Override
  public void onCreate() {
    super.onCreate();
    try {
      applicationContext = getApplicationContext();
      googleApiClient = new GoogleApiClient.Builder(applicationContext)
              .addConnectionCallbacks(this)
              .addApi(LocationServices.API)
              .build();
      googleApiClient.connect();
      locationDatabaseHelper = new LocationDatabaseHelper(applicationContext);
    } catch (Exception ex) {
      Insider.Instance.putErrorLog(ex);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      if (googleApiClient != null) {
        // Updates were only requested once connected; removing them earlier throws.
        if (googleApiClient.isConnected()) {
          LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }
        googleApiClient.disconnect();
      }
    } catch (Exception ex) {
      Insider.Instance.putErrorLog(ex);
    }
  }

}
