/*
 * Carries data for an interactive push: a list of string maps, an integer type that starts at
 * zero, and a details map filled from JSON. It implements Serializable so it can travel in
 * serialized form. The details map keeps accumulating across calls to setDetails.
 */
package com.pelteno.insider.models;

import com.pelteno.insider.Insider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class InteractivePush implements Serializable {
    private ArrayList<HashMap<String, String>> mBundleList = new ArrayList<>();
    private int mInteractivePushType = 0;
    private HashMap<String, String> mDetails = new HashMap<>();

    /**
     * The given list replaces the empty default list, while the type and details keep their
     * defaults.
     */
    public InteractivePush(ArrayList<HashMap<String, String>> bundleList) {
        this.mBundleList = bundleList;
    }

    public HashMap<String, String> getDetails() {
        return mDetails;
    }

    public int getInteractivePushType() {
        return mInteractivePushType;
    }

    public ArrayList<HashMap<String, String>> getMapList() {
        return mBundleList;
    }

    /**
     * Copies each key of the JSON object into the details map as a string, overwriting equal keys.
     * A null argument or a read that throws is logged, and keys copied before the failure stay in
     * the map.
     */
    public void setDetails(JSONObject detailsJson) {
        try {
            Iterator<String> keys = detailsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mDetails.put(key, detailsJson.getString(key));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void setInteractivePushType(int interactivePushType) {
        this.mInteractivePushType = interactivePushType;
    }

    public void setMapList(ArrayList<HashMap<String, String>> mapList) {
        this.mBundleList = mapList;
    }
}
