package com.galnonia.isitok.Helpers;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's AppCompat screens.
 */
public class BaseAppCombatActivity extends AppCompatActivity {
}
