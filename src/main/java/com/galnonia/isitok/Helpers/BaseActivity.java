package com.galnonia.isitok.Helpers;

import android.app.Activity;

/**
 * Common base of the app's plain (non-AppCompat) screens.
 */
public class BaseActivity extends Activity {
}
