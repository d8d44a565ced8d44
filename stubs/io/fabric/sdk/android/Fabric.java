// Stand-in for Fabric (io.fabric.sdk.android), the crash reporting service's start-up, which no
// registry serves. It starts the kits it is given by logging them; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", kit.getClass().getSimpleName() + " started (stand-in: reports go nowhere)");
        }
        return new Fabric();
    }
}
