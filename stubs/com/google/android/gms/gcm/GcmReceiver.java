// Stand-in for play-services-gcm's GcmReceiver (com.google.android.gms.gcm), which no registry
// serves. A "com.google.android.c2dm.intent.RECEIVE" broadcast (the push's keys as extras, the
// sender as "from") is handed, as GCM does, to the one service of this app that the RECEIVE intent
// resolves to in the manifest. startWakefulService starts the given service; the stand-in holds no
// wake lock.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public static ComponentName startWakefulService(Context context, Intent intent) {
        return context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Intent query = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(query, 0);
        if (info == null) {
            return;
        }
        Intent message = new Intent(ACTION_RECEIVE);
        message.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
        if (intent.getExtras() != null) {
            message.putExtras(intent.getExtras());
        }
        startWakefulService(context, message);
    }
}
