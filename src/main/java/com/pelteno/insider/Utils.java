/*
 * Reads device and app details through a stored Context: app version, network carrier, display
 * metrics, package name, the saved push token and whether notifications are allowed. It also
 * starts the push registration service. The getters with a try block fall back to a default when
 * the platform call fails: "1.0" for version, "" for carrier, and true for notifications. getToken
 * returns "" when no token is saved.
 */
package com.pelteno.insider;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelteno.insider.services.InsiderRegistrationService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Responsible for collecting non-protected client specific information, in terms of APIs.
 */
public class Utils {

    private Context mContext;

    public Utils(Context mContext) {
        this.mContext = mContext;
    }

    public String getAppVersion() {
        // "1.0" is kept only when the package lookup throws; a null versionName read from
        // PackageInfo is returned as is.
        String versionName = "1.0";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            // do nothing, we tried.
        }

        return versionName;
    }

    public String getCarrier() {
        String carrier = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                carrier = telephonyManager.getNetworkOperatorName();
            } else {
                carrier = "";
            }
            // A null or empty operator name is normalised to "", so this getter never returns
            // null.
            if (carrier == null || carrier.length() == 0) {
                carrier = "";
            }
        } catch (Exception e) {
            // On failure carrier keeps the value it had when the exception hit, normally "".
            Insider.Instance.putErrorLog(e);
        }

        return carrier;
    }

    public Context getContext() {
        return mContext;
    }

    public DisplayMetrics getDisplayMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public String getToken() {
        // The token sits in the private "deviceToken" preferences file under "device_token".
        SharedPreferences prefs = mContext.getSharedPreferences("deviceToken", Context.MODE_PRIVATE);
        return prefs.getString("device_token", "");
    }

    public void initGcmService() {
        try {
            Intent intent = new Intent(mContext, InsiderRegistrationService.class);
            String senderId = StaticUtils.getStringById(mContext, "gcm_defaultSenderId");
            // The gcm_defaultSenderId resource wins when non-empty; otherwise Config.googleAppId
            // is sent as the sender ID.
            intent.putExtra("SENDER_ID", (TextUtils.isEmpty(senderId) ? Config.googleAppId : senderId));
            mContext.startService(intent);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public boolean isNotificationEnabled() {
        // Starts at true, so a failure in both checks below reports notifications as enabled.
        boolean result = true;
        try {
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(mContext);
            result = managerCompat.areNotificationsEnabled();

        } catch (Exception e) {
            // The fallback runs only when NotificationManagerCompat throws, and only on API level
            // 19 or higher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                    ApplicationInfo appInfo = mContext.getApplicationInfo();
                    String pkg = mContext.getApplicationContext().getPackageName();
                    int uid = appInfo.uid;

                    // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection; the field
                    // is static, so the argument passed to get is ignored.
                    Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                    int value = (int) opPostNotificationValue.get(Integer.class);
                    // Enabled only when the op mode equals MODE_ALLOWED; any reflection failure
                    // leaves result at true.
                    result = ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);


                } catch (Exception ex) {
                    // do nothing
                }
            }
        }
        return result;
    }
}
