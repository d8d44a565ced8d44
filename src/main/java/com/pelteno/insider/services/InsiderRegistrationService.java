/*
 * Fetches a GCM registration token on this IntentService's worker thread for the sender ID passed
 * as the SENDER_ID extra. It stores the token in the "deviceToken" preferences under
 * "device_token". Intents without that extra do nothing.
 */
package com.pelteno.insider.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceID;
import com.pelteno.insider.Insider;

import java.io.IOException;

public class InsiderRegistrationService extends IntentService {

  public InsiderRegistrationService() {
    super("Insider Registration");
  }

  private void setSharedPreferences(Context context, String token) {
    try {
      SharedPreferences sp = context.getSharedPreferences("deviceToken", Context.MODE_PRIVATE);
      sp.edit().putString("device_token", token).apply();
    } catch (Exception ex) {
      Insider.Instance.putErrorLog(ex);
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      if (intent != null) {
        if (intent.hasExtra("SENDER_ID")) {
          InstanceID instanceID = InstanceID.getInstance(this);
          String gcmID = instanceID.getToken(intent.getStringExtra("SENDER_ID"), "GCM");
          // A null or empty token is not written, and an IOException from getToken is ignored, so
          // in either case the previously stored token stays.
          if (gcmID != null && gcmID.length() > 0) {
            setSharedPreferences(getApplicationContext(), gcmID);
          }
        }
      }
    } catch (IOException e) {
      // do nothing
    } catch (Exception ex) {
      Insider.Instance.putErrorLog(ex);
    }
  }
}
