// Stand-in for Crashlytics (com.crashlytics.android), the crash reporting kit started through
// Fabric.with, which no registry serves. It reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
