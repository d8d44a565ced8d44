/*
 * Filters a JSON array of package names down to those that have a launcher activity on this device
 * and stores the matches on the model as one comma-separated string. checkForApps turns the array
 * into a lookup map, queries the package manager for every MAIN/LAUNCHER activity, appends each
 * matching package name followed by a comma, then trims the final comma with removeLastComma. Any
 * failure is logged and the model is left untouched.
 */
package com.pelteno.insider.apps;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class Apps
{
    public static void checkForApps(InsiderModel model, JSONArray apps)
    {
        try {
            String userInstalledApps = "";
            // Only the keys matter; every value is 0, so the map works as a set for the membership
            // test below.
            HashMap<String, Integer> listApps = jsonArrayToMap(apps);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only apps with a launcher activity are returned, so installed packages without one
            // never match even if they are in the list.
            List<ResolveInfo> availableApps = model.getContext().getPackageManager().queryIntentActivities(intent, 0);
            Set<ResolveInfo> resultList = new HashSet<ResolveInfo>();
            resultList.addAll(availableApps);
            // The set is a HashSet, so the order of names in the output string is not fixed.
            for (ResolveInfo resolveInfo : resultList) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (listApps.containsKey(packageName)) {
                    userInstalledApps += packageName + ",";
                }
            }
            // For example, matches "a.b" and "c.d" build "a.b,c.d," and are stored as "a.b,c.d";
            // no matches store an empty string.
            model.putApps(removeLastComma(userInstalledApps));
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * If reading an element throws, the names read so far are still returned, so the check runs
     * against a partial list.
     */
    private static HashMap<String, Integer> jsonArrayToMap(JSONArray apps)
    {
        HashMap<String, Integer> listApps = new HashMap<>();
        try {
            for (int i = 0; i < apps.length(); i++) {
                listApps.put(apps.getString(i), 0);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return listApps;
    }

    /**
     * Removes at most one trailing comma: "x,," becomes "x,", and an empty string is returned as
     * is.
     */
    public static String removeLastComma(String str)
    {
        if (str.length() > 0 && str.charAt(str.length() - 1) == ',') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
