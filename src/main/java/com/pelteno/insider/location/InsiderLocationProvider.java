/*
 * Tracks the device's location through the Google Play services location API and, when enabled,
 * fetches the geofences for that location into the local database. startConnection connects the
 * client; onConnected then runs only if fine-location permission is granted. If location tracking
 * is on and the model holds no location yet, the last known fix is reverse-geocoded off the main
 * thread and stored in the model before geofencing is tried. Otherwise geofencing is tried at
 * once. startGeofencing must have been called before that point, or initializeGeofencing stops the
 * poll service instead of fetching.
 */
package com.pelteno.insider.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.pelteno.insider.Config;
import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderModel;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.services.InsiderPollService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsiderLocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
  , ResultCallback<Status> {

  /**
   * Built once in the constructor. It stays null if construction failed, which the start and stop
   * methods check for.
   */
  private GoogleApiClient googleApiClient;
  private Context mApplicationContext;
  private InsiderModel mInsiderModel;
  private boolean isGeofencingEnabled = false;
  /**
   * Stops a second fetch for the life of this instance; it is set once the server response
   * arrives.
   */
  private boolean isGeofenceInitialized = false;

  public InsiderLocationProvider(InsiderModel mInsiderModel) {
    try {
      mApplicationContext = mInsiderModel.getContext();
      this.mInsiderModel = mInsiderModel;
      googleApiClient = new GoogleApiClient.Builder(mApplicationContext)
        .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
        .addApi(LocationServices.API).build();
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  /**
   * All three conditions are needed: geofencing was enabled, no fetch has completed yet, and the
   * model holds a location to send. If any one fails, the poll service is stopped.
   */
  private void initializeGeofencing() {
    try {
      if (isGeofencingEnabled && !isGeofenceInitialized && mInsiderModel.getLocationSize() > 0) {
        mApplicationContext.startService(new Intent(mApplicationContext, InsiderPollService.class));
        // try to request geofences
        JSONObject jsonObject = new JSONObject();
        try {
          JSONObject userLocation = new JSONObject();
          userLocation.put("latitude", mInsiderModel.getLatitude());
          userLocation.put("longitude", mInsiderModel.getLongitude());
          jsonObject.put("user_location", userLocation);
          jsonObject.put("partner_name", Config.partnerName);
        } catch (Exception ex) {
          Insider.Instance.putErrorLog(ex);
        }
        new AsyncTask<JSONObject, Void, String>() {
          @Override
          protected String doInBackground(final JSONObject... objects) {
            // The three resource names go to StaticUtils.getSessionUrl, which builds the geofence
            // request URL from them.
            String url = StaticUtils.getSessionUrl(mApplicationContext,
              "insider_custom_endpoint", "insider_custom_geofences", "insider_get_geofences");
            return StaticUtils.startRequest(url, objects[0], mApplicationContext, false);
          }

          @Override
          protected void onPostExecute(final String response) {
            super.onPostExecute(response);
            try {
              // The flag is set before parsing, so a malformed response still counts as done and
              // is not requested again by this instance.
              setGeofenceInitialized(true);
              JSONObject jsonObject = new JSONObject(response);
              // populateGeofence replaces the stored geofences with the "geofences" array from the
              // response.
              populateGeofence(jsonObject.getJSONArray("geofences"));
            } catch (JSONException e) {
              Insider.Instance.putErrorLog(e);
            }
          }
        }.execute(jsonObject);
      } else {
        try {
          mApplicationContext.stopService(new Intent(mApplicationContext, InsiderPollService.class));
        } catch (Exception e) {
          Insider.Instance.putErrorLog(e);
        }
      }
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  private void populateGeofence(JSONArray jsonArray) {
    try {
      // A new helper is opened for each population; populateLocation syncs the table to the given
      // array.
      LocationDatabaseHelper locationDatabaseHelper = new LocationDatabaseHelper(mApplicationContext);
      locationDatabaseHelper.populateLocation(jsonArray);
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    try {
      // Without the permission nothing happens here, not even stopping the poll service.
      if (ActivityCompat.checkSelfPermission(mApplicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        // The fix is looked up only when the model has no stored location yet. Otherwise the
        // stored one is reused for geofencing.
        if (Config.locationEnabled && mInsiderModel.getLocationSize() == 0) {
          final Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
          if (lastLocation != null) {
            // The coordinates are captured as strings here because putLocation takes strings. The
            // raw doubles go to the geocoder.
            final String latitude = String.valueOf(lastLocation.getLatitude());
            final String longitude = String.valueOf(lastLocation.getLongitude());
            new AsyncTask<Void, Void, List<Address>>() {
              @Override
              protected List<Address> doInBackground(Void... voids) {
                List<Address> addresses = null;
                try {
                  Geocoder geocoder = new Geocoder(mApplicationContext, Locale.getDefault());
                  try {
                    // At most one address is asked for. An IOException leaves the list null, so
                    // the location is not stored and geofencing is not tried.
                    addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                  } catch (IOException e) {
                    // ignored
                  } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                  }
                } catch (Exception e) {
                  Insider.Instance.putErrorLog(e);
                }
                return addresses;
              }

              @Override
              protected void onPostExecute(List<Address> addresses) {
                super.onPostExecute(addresses);
                if (addresses != null) {
                  try {
                    // The admin area (state or province) is stored as the city. Geofencing follows
                    // only after the location is stored, since initializeGeofencing needs
                    // getLocationSize() > 0.
                    if (addresses.size() > 0 && addresses.get(0) != null) {
                      String city = addresses.get(0).getAdminArea();
                      String country = addresses.get(0).getCountryName();
                      mInsiderModel.putLocation(latitude, longitude, city, country);
                      initializeGeofencing();
                    }
                  } catch (Exception ex) {
                    Insider.Instance.putErrorLog(ex);
                  }
                }
              }
            }.execute();
          }
        } else {
          try {
            initializeGeofencing();
          } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
          }
        }
      }
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  @Override
  public void onResult(Status status) {
  }

  /**
   * Public so the flag can also be set or reset from outside this class.
   */
  public void setGeofenceInitialized(boolean geofenceInitialized) {
    isGeofenceInitialized = geofenceInitialized;
  }

  @Override
  public void onConnectionSuspended(int i) {

  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {

  }

  /**
   * Connection is asynchronous; the work happens later in onConnected.
   */
  public void startConnection() {
    try {
      if (googleApiClient != null) {
        googleApiClient.connect();
      }
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  public void stopConnection() {
    try {
      if (googleApiClient != null) {
        googleApiClient.disconnect();
      }
    } catch (Exception e) {
      Insider.Instance.putErrorLog(e);
    }
  }

  /**
   * This only sets the flag; it triggers no fetch itself. It takes effect at the next onConnected
   * or geocode completion.
   */
  public void startGeofencing() {
    isGeofencingEnabled = true;
  }
}
