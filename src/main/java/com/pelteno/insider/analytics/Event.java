/*
 * Holds one analytics event and turns it into JSON and back. toJson writes every field, and
 * segmentation only when it is set. fromJson reads the same keys and returns null for an event
 * without a key. equals compares all eight fields, while hashCode leaves out sum and dur, so
 * events that are equal still share a hash.
 */
package com.pelteno.insider.analytics;

import com.pelteno.insider.Insider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * One analytics event as AnalyticsStore keeps it. timestamp is in seconds.
 */
public class Event {

    public String key;
    public Map<String, String> segmentation;
    public long timestamp;
    public int hour;
    public int dow;
    public int count;
    public double sum;
    public double dur;

    /**
     * A null segmentation is left out.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("count", count);
            json.put("sum", sum);
            json.put("dur", dur);
            json.put("timestamp", timestamp);
            json.put("hour", hour);
            json.put("dow", dow);
            if (segmentation != null) {
                // The map's entries become string members of a nested object, which fromJson reads
                // back into a new map.
                json.put("segmentation", new JSONObject(segmentation));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return json;
    }

    /**
     * Returns null when the key is missing or empty.
     */
    static Event fromJson(JSONObject json) {
        Event event = new Event();
        try {
            // Read first, so if a later field throws, the event is still returned with the fields
            // read so far.
            event.key = json.optString("key", null);
            event.count = json.optInt("count");
            event.sum = json.optDouble("sum", 0);
            event.dur = json.optDouble("dur", 0);
            event.timestamp = json.optLong("timestamp");
            event.hour = json.optInt("hour");
            event.dow = json.optInt("dow");
            JSONObject segm = json.optJSONObject("segmentation");
            if (segm != null) {
                HashMap<String, String> segmentation = new HashMap<>();
                Iterator<String> keys = segm.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    segmentation.put(k, segm.getString(k));
                }
                event.segmentation = segmentation;
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        // Both a missing key (null) and a key of length zero drop the event.
        return (event.key != null && event.key.length() > 0) ? event : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;
        Event e = (Event) o;
        // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
        return (key == null ? e.key == null : key.equals(e.key))
                && (segmentation == null ? e.segmentation == null : segmentation.equals(e.segmentation))
                && timestamp == e.timestamp && hour == e.hour && dow == e.dow && count == e.count
                && Double.compare(sum, e.sum) == 0 && Double.compare(dur, e.dur) == 0;
    }

    @Override
    public int hashCode() {
        // Only the low 32 bits of timestamp count, and a null key or segmentation adds 1. For
        // example, hour 13 contributes 13 << 8 = 3328.
        return (key != null ? key.hashCode() : 1) ^ (segmentation != null ? segmentation.hashCode() : 1)
                ^ (int) timestamp ^ (hour << 8) ^ dow ^ (count << 16);
    }
}
