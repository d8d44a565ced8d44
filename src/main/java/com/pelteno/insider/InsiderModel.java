/*
 * Collects one session's payload: device attributes, event counts, sales, push and in-app logs,
 * location, session length and cart changes. The constructor links most of these maps into the
 * root map, so later writes to them appear in it without re-adding. getPostPayload adds experiment
 * logs, purchased items and cart changes to that root and converts it to JSON; clearData then
 * empties the session maps while keeping their links in place. Most methods catch their exceptions
 * and store the stack traces, at most ten, which getExceptionPayload drains.
 */
package com.pelteno.insider;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pelteno.insider.experiments.ExperimentUtils;
import com.pelteno.insider.models.InappLog;
import com.pelteno.insider.models.Sales;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsiderModel {
	/**
	 * Root map serialized by getPostPayload; its values are the live maps below, so changing one
	 * of them changes the next payload.
	 */
	private Map<String, Object> main = new HashMap<>();
    private Map<String, Object> details = new HashMap<>();
    /**
     * Not linked into the root map; each entry is read once through getDeepLink.
     */
    private Map<String, Object> deepLinkData = new HashMap<>();
	private Map<String, Integer> sales = new HashMap<>();
    /**
     * Put under purchased_items on every getPostPayload call, so clearData may replace the array
     * instead of emptying it.
     */
    private JSONArray salesArray = new JSONArray();
	/**
	 * Keyed by item identifier; only the item maps are sent, as abandoned_items.
	 */
	private Map<String,Map<String, Object>> abandonedItemMaps = new HashMap<>();
	/**
	 * Used as a set of identifiers removed without a matching abandoned entry; only its keys are
	 * sent, as removed_items.
	 */
	private Map<String,Boolean> removedItemMaps = new HashMap<>();
	private Map<String, Integer> events = new HashMap<>();
	private Map<String, String> pushLog = new HashMap<>();
	private Map<String, String> userLocation = new HashMap<>();
	private Map<String, Long> session = new HashMap<>();
    /**
     * Goes into the root map under inapp_logs only when clearData runs; setInAppLogData may
     * replace it there with an array.
     */
    private Map<Integer, Map<String, Integer>> inappLog = new HashMap<>();
    /**
     * Stack traces capped at ten entries by putErrorLog and emptied by getExceptionPayload.
     */
    private ArrayList<String> exceptions = new ArrayList<>();
    /**
     * Must be an elapsedRealtime reading, because sessionStop measures the session against
     * SystemClock.elapsedRealtime.
     */
    private long createdAt;

    private Utils mUtils;

	public InsiderModel(Utils utils) {
        try {
            mUtils = utils;
            main.put("attributes", details);
            main.put("sales", sales);
            main.put("events", events);
            main.put("push_log", pushLog);
            main.put("session", session);
            main.put("user_location", userLocation);
            main.put("partner_name", Config.partnerName);
            initDetails(utils.getContext());
        } catch (Exception e) {
            putErrorLog(e);
        }
	}

	/**
	 * Puts live views of the maps, so later changes still show, and adds each key only once its
	 * map has entries; cartCleared is what removes the keys.
	 */
	private void setAbandonedItems(){
        try {
            if (!abandonedItemMaps.isEmpty()) {
                main.put("abandoned_items", abandonedItemMaps.values());
            }
            if (!removedItemMaps.isEmpty()){
                main.put("removed_items", removedItemMaps.keySet());
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
	}

    /**
     * Add the {@link Sales} instance to salesArray
     * @param salesEvent The {@link Sales} object
     */
    public void addSales(Sales salesEvent) {
        // No catch wraps this call, so an exception here reaches the caller instead of the error
        // log.
        salesArray.put(salesEvent.getSalesJsonObject());
    }

	public void cartCleared(){
        try {
            abandonedItemMaps.clear();
            removedItemMaps.clear();
            // Removing the keys means an emptied cart sends neither abandoned_items nor
            // removed_items.
            main.remove("abandoned_items");
            main.remove("removed_items");
        } catch (Exception e) {
            putErrorLog(e);
        }
	}

    public void clearData() {
        try {
			sales.clear();
            salesArray = new JSONArray();
			events.clear();
            // The attributes map is emptied too, so device details stay absent from the payload
            // until initDetails or putDetails refills them.
            details.clear();
            session.clear();
            pushLog.clear();
            inappLog.clear();
            deepLinkData.clear();
            // This puts the empty map back under inapp_logs, replacing any array set by
            // setInAppLogData; the lead logs go with the session they were sent in.
            main.put("inapp_logs", inappLog);
            // These keys are set once per payload and must not carry over into the next session's
            // data.
            main.remove("lead_logs");
            main.remove("experiment_log");
            main.remove("interactive_log");
            cartCleared();
        } catch (Exception ex) {
            putErrorLog(ex);
        }
    }

    public Context getContext() {
        return mUtils.getContext();
    }

    /**
     * Returns the value once and removes it, so a second call with the same key gets null; a
     * missing key also gives null.
     */
    public Object getDeepLink(String key) {
        Object result = null;
        try {
            if(deepLinkData != null && deepLinkData.size() > 0) {
                result = deepLinkData.get(key);
                deepLinkData.remove(key);
            }
        } catch (Exception ex) {
            putErrorLog(ex);
        }
        return result;
    }

    /**
     * Returns 0 for an event never passed to putEvent.
     */
    public int getEventCount(String eventName) {
        try {
            if (events.containsKey(eventName))
                return events.get(eventName);
        } catch (Exception ex) {
            putErrorLog(ex);
        }
	    return 0;
    }

    /**
     * Returns an empty object when no exceptions are stored; the list is cleared either way. With
     * three traces stored, error holds the list's text form, such as "[trace1, trace2, trace3]".
     */
    public JSONObject getExceptionPayload(Context context) {
        JSONObject jsonObject = new  JSONObject();
        try {
            if(exceptions.size() > 0) {
                jsonObject.put("udid", StaticUtils.getAndroidId(context));
                jsonObject.put("error",  exceptions.toString());
                jsonObject.put("sdk_version", StaticUtils.getStringById(context, "insider_sdk_version"));
                jsonObject.put("platform", "Android");
                jsonObject.put("app_name", Config.partnerName);
            }
            exceptions.clear();
        } catch (Exception ex) {
            putErrorLog(ex);
        }
        return jsonObject;
    }

    /**
     * Returns an empty string until putLocation has set the value.
     */
    public String getLatitude() {
        try {
            if(userLocation != null && userLocation.containsKey("latitude"))
                return userLocation.get("latitude");
        } catch (Exception ex) {
            putErrorLog(ex);
        }
		return "";
	}

	/**
	 * Gives 4 after any putLocation call and 0 before one.
	 */
	public int getLocationSize() {
		try {
			if(userLocation != null)
                return userLocation.size();
		} catch (Exception ex) {
			putErrorLog(ex);
		}
		return 0;
	}

	public String getLongitude() {
        try {
            if(userLocation != null && userLocation.containsKey("longitude"))
                return userLocation.get("longitude");
        } catch (Exception ex) {
            putErrorLog(ex);
        }
        return "";
	}

	/**
	 * Experiment logs and purchased items are re-put on every call, and cart entries are added
	 * before conversion so they are part of the JSON; on failure an empty object is returned.
	 */
	public JSONObject getPostPayload() {
        JSONObject resultPayload = new JSONObject();
        try {
            main.put("experiment_log", ExperimentUtils.getLogs());
            main.put("purchased_items", salesArray);
            setAbandonedItems();
            resultPayload = StaticUtils.mapToJson(main);
        } catch (Exception e) {
            putErrorLog(e);
        }
        return resultPayload;
    }

    public void initDetails(Context context){
        try {
            // The platform and SDK version come from string resources; udid reads the context
            // argument while the other values use the utils context.
            details.put("platform", StaticUtils.getStringById(mUtils.getContext(), "insider_platform"));
            details.put("udid", StaticUtils.getAndroidId(context));
            details.put("carrier", mUtils.getCarrier());
            details.put("model", StaticUtils.getDevice());
            details.put("app_version", mUtils.getAppVersion());
            details.put("os_version", StaticUtils.getOSVersion());
            details.put("screen_width", String.valueOf(mUtils.getDisplayMetrics().widthPixels));
            details.put("screen_height", String.valueOf(mUtils.getDisplayMetrics().heightPixels));
            details.put("device_language", Locale.getDefault() != null && Locale.getDefault().getLanguage() != null ? Locale.getDefault().getLanguage() : "");
            details.put("timezone", TimeZone.getDefault() != null && TimeZone.getDefault().getID() != null ? TimeZone.getDefault().getID() : "");
            details.put("sdk_version", StaticUtils.getStringById(mUtils.getContext(), "insider_sdk_version"));
            details.put("package_name", mUtils.getPackageName());
            // Stored as the string "1" or "0" rather than a boolean.
            details.put("push_enabled", mUtils.isNotificationEnabled() ? "1" :"0");
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * Stores the values of item if non-existent in the abandoned item map
     * @param eventIdentifier identifier of item
     * @param price price of item
     * @param currency currency of item
     * @param imageUrl image url of item
     */
    public void putAbandonedItem(String eventIdentifier, float price, String currency, String imageUrl) {
        try {
            // The first entry for an identifier is kept, so adding "shoe" at price 10 and then at
            // 12 still sends 10.
            if(!abandonedItemMaps.containsKey(eventIdentifier)) {
                //key is title and value is object
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("title", eventIdentifier);
                itemMap.put("price", price);
                itemMap.put("currency", currency);
                itemMap.put("image_url", imageUrl);
                abandonedItemMaps.put(eventIdentifier, itemMap);
            }
            // Re-adding an item cancels a pending removal of the same identifier.
            removedItemMaps.remove(eventIdentifier);
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    public void putApps(String appsString) {
        try {
            // An empty string leaves any earlier apps value in place.
            if(appsString.length() != 0)
                details.put("apps", appsString);
        } catch (Exception ex) {
            putErrorLog(ex);
        }
    }

    public void putDeepLinkingData(String key, Object data) {
        deepLinkData.put(key, data);
    }

    public void putDetails(String key, Object value) {
		details.put(key, value);
	}

    /**
     * Synchronized so concurrent failures cannot both pass the size check; once ten traces are
     * stored, later exceptions are dropped until getExceptionPayload clears the list.
     */
    public synchronized void putErrorLog(Exception ex) {
        try {
            if(exceptions.size() < 10) {
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                exceptions.add(sw.toString());
            }
        } catch (Exception e){
            putErrorLog(e);
        }
    }

    public void putEvent(String event) {
        try {
            Integer eventCount = events.get(event);
            // A missing or zero count starts at 1; otherwise it rises by one, so tagging "open"
            // twice gives 2.
            if (eventCount != null && eventCount != 0) {
                events.put(event, eventCount + 1);
            } else {
                events.put(event, 1);
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
	}

	public void putInteractiveLog(Intent intent, String ... values) {
	    try {
            // The first extra present wins, in the order carousel, slider, discovery; with none
            // present the id lookup below yields null, parsing fails, and no log is stored.
            String interactiveType = intent.hasExtra("carousel") ?
                    "carousel" : intent.hasExtra("slider") ?
                    "slider" : intent.hasExtra("discovery") ?
                    "discovery" : "";

            JSONObject json = new JSONObject();
            // Each named extra must hold an integer string, or the whole log is dropped and the
            // exception logged.
            for (String it : values)
                json.put(it, Integer.parseInt(intent.getStringExtra(it)));

            json.put("interactive_id", Integer.parseInt(intent.getStringExtra(interactiveType)));

            // Replaces any earlier interactive log, so a payload carries only the latest one.
            main.put("interactive_log", json);

        } catch (Exception ex) {
            putErrorLog(ex);
        }
    }

	/**
	 * All four values are overwritten together on each call.
	 */
	public void putLocation(String latitude, String longitude, String city, String country) {
        try {
            userLocation.put("latitude", latitude);
            userLocation.put("longitude", longitude);
            userLocation.put("city", city);
            userLocation.put("country", country);
        } catch ( Exception ex) {
            putErrorLog(ex);
        }
    }

	public void putPushLog(String key, String value) {
		pushLog.put(key, value);
	}

	/**
	 * Overwrites rather than adds: putSales("a", 2) then putSales("a", 3) leaves 3.
	 */
	public void putSales(String eventId, int quantity) {
		sales.put(eventId, quantity);
	}

    /**
     * Deleting an item held as abandoned simply drops it; an identifier not held is recorded as
     * removed so the payload can report it. For example, removing "shoe" after
     * putAbandonedItem("shoe", ...) sends neither list entry.
     */
    public void removeAbandonedItem(String eventIdentifier) {
        try {
            if(abandonedItemMaps.containsKey(eventIdentifier))
                abandonedItemMaps.remove(eventIdentifier);
            else
                removedItemMaps.put(eventIdentifier, true);
        } catch (Exception e) {
            putErrorLog(e);
        }
	}

    public void sessionStop() {
        try {
            // Duration runs from createdAt to now on the elapsed-realtime clock; the device token
            // is read again at stop so the payload carries its latest value.
            long duration = StaticUtils.getSessionDuration(createdAt, SystemClock.elapsedRealtime());
            session.put("session_duration", duration);
            details.put("device_token", mUtils.getToken());
        } catch (Exception ex) {
            putErrorLog(ex);
        }
	}

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setInAppLogData(InappLog inappLog) {
        try {
            // Empty arrays leave any earlier inapp_logs or lead_logs entry unchanged.
            if (inappLog.getInappLogArray().length() > 0) {
                main.put("inapp_logs", inappLog.getInappLogArray());
            }
            if (inappLog.getLeadLogArray().length() > 0) {
                main.put("lead_logs", inappLog.getLeadLogArray());
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
    }
}
