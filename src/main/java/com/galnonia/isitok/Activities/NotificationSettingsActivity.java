/*
 * Shows the user's notification settings as a vertical list and sends single changes back to the
 * server. onCreate sets up the RecyclerView and sends a GET for the settings, naming
 * notificationSettingsCallback as the reply handler. That callback turns each key of the
 * "response" object into a NotificationSettings row and installs a new adapter. The adapter is
 * given this activity, and setValue posts one parameter and value per call, with replies going to
 * notificationSettingsChangeListener.
 */
package com.galnonia.isitok.Activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Adapters.NotificationSettingsAdapter;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Classes.NotificationSettings;
import com.galnonia.isitok.Fragments.ReqType;
import com.galnonia.isitok.Helpers.BaseAppCombatActivity;
import com.galnonia.isitok.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsActivity extends BaseAppCombatActivity {

    /**
     * Assigned in onCreate before the request is sent, so the callback can set its adapter.
     */
    private RecyclerView rv;

    /**
     * Named by the string "notificationSettingsCallback" passed to MakeRequest in onCreate, so the
     * two must stay in step. Expects {"response": {key: {"text": ..., "value": int}}}; for example
     * "likes": {"text": "Likes", "value": 1} becomes a row with key "likes", title "Likes" and
     * state 1. A missing field or a non-object entry throws JSONException, which is logged, and
     * the list then gets no adapter. Rows follow the iteration order of the JSON keys.
     */
    public void notificationSettingsCallback(String result){
        Log.d("Notification Settings", "notificationSettingsCallback: "+ result);
        if(Globals.responseSuccessSituation(result)){
            try {
                ArrayList<NotificationSettings> settings = new ArrayList<>();
                JSONObject jsonObject= new JSONObject(result);
                JSONObject response=jsonObject.getJSONObject("response");
                Iterator<String> keys = response.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject object = response.getJSONObject(key);

                    String title = object.getString("text");
                    int stat = object.getInt("value");

                    settings.add(new NotificationSettings(key, title, stat));
                }
                // Each successful reply builds a fresh adapter that replaces any earlier one.
                NotificationSettingsAdapter adapter = new NotificationSettingsAdapter(settings, this, this);
                rv.setAdapter(adapter);
                Log.d("Notification Settings", "notificationSettingsCallback: "+keys);
            } catch (JSONException e) {
                Log.e("Notification Settings", "notificationSettingsCallback: " + e.getMessage());
            }

        }
    }

    public void notificationSettingsChangeListener(String result){
        if(Globals.responseSuccessSituation(result)){
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseInt throws NumberFormatException if the stored user id is not numeric.
        Globals.sendEvent("Settings", "Notification", "MemberId", Integer.parseInt(Globals.selfUser.userID));
        setContentView(R.layout.activity_notification_settings);

        rv = findViewById(R.id.notification_settings_rv);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(manager);

        ((TextView)findViewById(R.id.header_top_text)).setTypeface(Globals.getfont(this, Globals.fontType.semibold));
        ImageView backBTN = (ImageView)findViewById(R.id.notification_settings_back);

        backBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RequestManager.getInstance().MakeRequest("notifications/settings", ReqType.GET, null,null, this,"notificationSettingsCallback",this);

    }

    /**
     * Each call sends only the one changed setting; for example, setValue("likes", "0") posts
     * likes=0.
     */
    public void setValue(String param, String value){
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put(param, value);
        RequestManager.getInstance().MakeRequest("notifications/settings_update", ReqType.POST, null,requestParams, this,"notificationSettingsChangeListener",this);
    }
}
