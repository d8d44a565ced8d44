/*
 * Shows the profile layout in a fragment-capable activity and logs the "user_id" string extra;
 * this class does nothing more with the id.
 */
package com.galnonia.isitok.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.galnonia.R;

public class ProfileActivity extends FragmentActivity {
    private static String tag = "ProfileActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activiy);
        Log.i(tag, "profil!");

        Intent intent = getIntent();
        String user_id = intent.getStringExtra("user_id");
        Log.i(tag, user_id);
    }
}
