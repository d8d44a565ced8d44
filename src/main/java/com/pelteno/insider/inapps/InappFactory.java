/*
 * Builds in-app messages from JSON payloads, groups them by trigger name and decides which one an
 * activity shows. Payloads enter through data or createInappPayload, which file connected_inapps
 * first and the outer message second. Each message goes into a per-trigger list in inappEventMap
 * that InappComparator keeps sorted. startInapp asks checkInapp whether the activity may take a
 * new message, shows the first available one and binds it to the activity's simple class name in
 * inappActivityMap. stopInapp gathers every message's logs, destroys them all and empties both
 * maps.
 */
package com.pelteno.insider.inapps;

import android.app.Activity;
import android.content.res.Configuration;

import com.pelteno.insider.Constants;
import com.pelteno.insider.Insider;
import com.pelteno.insider.models.InappLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inapps factory class.
 *
 */

public class InappFactory {

    /**
     * Trigger name to its messages, re-sorted on every insert so index 0 is the first candidate;
     * getInappsByTrigger hands out these same list objects.
     */
    private HashMap<String, ArrayList<Inapp>> inappEventMap = new HashMap<>();
    /**
     * Activity simple class name to its bound message, so two instances of one activity class
     * share an entry; checkInapp compares the stored activity with the current one.
     */
    private HashMap<String, Inapp> inappActivityMap = new HashMap<>();

    /**
     * Sorts ascending by trigger count when both messages have one (not -1) and the counts differ,
     * else by priority. Example: A (count 2, priority 50) comes before B (count 5, priority 10);
     * if A's count is -1, priorities decide and B goes first. Ties and exceptions give 0, and
     * Collections.sort is stable, so those keep insertion order.
     */
    private class InappComparator implements Comparator<Inapp> {

        @Override
        public int compare(Inapp i, Inapp j) {
            try {
                if (i.getTriggerCount() != -1 && j.getTriggerCount() != -1 &&
                        i.getTriggerCount() != j.getTriggerCount()) {
                    if (i.getTriggerCount() > j.getTriggerCount()) {
                        return 1;
                    }
                    if (i.getTriggerCount() < j.getTriggerCount()) {
                        return -1;
                    }
                } else {
                    if (i.getPriority() > j.getPriority()) {
                        return 1;
                    }
                    if (i.getPriority() < j.getPriority()) {
                        return -1;
                    }
                }
            } catch (Exception exception) {
                Insider.Instance.putErrorLog(exception);
            }
            return 0;
        }
    }


    /**
     * Files each entry of connected_inapps as its own message, then deletes the array from
     * content, so a message later built from that same object lacks it. A bad entry stops the
     * loop, and the array then stays.
     */
    private void createConnectedInapp(JSONObject content) {
        try {
            if (content.has("connected_inapps")) {
                JSONArray jsonArray = content.getJSONArray("connected_inapps");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    createInapp(jsonArray.getJSONObject(i));
                }
                content.remove("connected_inapps");
            }
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }


    /**
     * trigger, content, show_type and priority are required, or the message is dropped and the
     * error logged; delay, inapp_id and variant_id default to 0, and trigger_count defaults to -1,
     * which InappComparator reads as no count.
     */
    private void createInapp(JSONObject jsonObject) {
        try {
            String trigger = jsonObject.getString("trigger");
            int delay = jsonObject.has("delay") ? jsonObject.getInt("delay") : 0;
            int inappID = jsonObject.has("inapp_id") ? jsonObject.getInt("inapp_id") : 0;
            int variantID = jsonObject.has("variant_id") ? jsonObject.getInt("variant_id") : 0;
            int triggerCount = jsonObject.has("trigger_count") ? jsonObject.getInt("trigger_count") : -1;
            sortAndAddToMap(trigger, new Inapp.Builder().setContent(jsonObject.getJSONObject("content")).setVariantId(variantID).setInappId(inappID).setShowType(jsonObject.getString("show_type")).setPriority(jsonObject.getInt("priority")).showAfter(delay).setTrigger(trigger).setTriggerCount(triggerCount).create());
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    private boolean isInappAvailable(String currentClass) {
        return inappActivityMap != null && inappActivityMap.size() > 0 &&
                inappActivityMap.containsKey(currentClass) && inappActivityMap.get(currentClass) != null;
    }

    private void removeFromMap(String trigger) {
        try {
            inappEventMap.remove(trigger);
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    /**
     * Creates the list on first use and re-sorts the whole list after each append, so readers can
     * rely on its order.
     */
    private void sortAndAddToMap(String trigger, Inapp inapp) {
        try {
            ArrayList<Inapp> inappList = inappEventMap.get(trigger);
            inappList = (inappList == null) ? new ArrayList<Inapp>() : inappList;
            inappList.add(inapp);
            Collections.sort(inappList, new InappComparator());
            inappEventMap.put(trigger, inappList);
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    public void check(Activity activity) {
        checkInapp(activity);
    }

    /**
     * True means a new message may start here. If the bound message is still alive and the screen
     * is in portrait, destroyForSameActivity runs first when the message was on another instance
     * of this class; the message is then re-shown here with false and the result is false. In
     * other orientations a live bound message also gives false. A dead bound message is unbound.
     * Otherwise the result is true unless the screen is landscape, so an undefined orientation, or
     * an error before it is read, counts as allowed.
     */
    public boolean checkInapp(Activity activity) {
        int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        try {
            currentOrientation = activity.getResources().getConfiguration().orientation;
            Inapp inapp = inappActivityMap.get(activity.getClass().getSimpleName());
            if (inapp != null) {
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT &&
                        inapp.isInAppAlive()) {
                    Activity queueActivity = inapp.getActivity();
                    if (queueActivity != null) {
                        if (!activity.equals(queueActivity)) {
                            inapp.destroyForSameActivity();
                        }
                    }
                    inapp.show(activity, false);
                    return false;
                } else {
                    if (inapp.isInAppAlive()) return false;
                    inappActivityMap.remove(activity.getClass().getSimpleName());
                }
            }
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
        return currentOrientation != Configuration.ORIENTATION_LANDSCAPE;

    }

    /**
     * content is fetched first and passed to createConnectedInapp, which strips connected_inapps
     * from that shared object, so the outer message built afterwards no longer carries them; a
     * payload without content is skipped whole.
     */
    public synchronized void createInappPayload(JSONObject payload) {
        try {
            JSONObject jsonObject = payload.getJSONObject("content");
            createConnectedInapp(jsonObject);
            createInapp(payload);
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    /**
     * createInappPayload catches its own errors, so only an element that is not a JSON object ends
     * the loop, leaving later payloads unread.
     */
    public void data(JSONArray jsonArray) {
        try {
            for (int i = 0, n = jsonArray.length(); i < n; i++) {
                createInappPayload(jsonArray.getJSONObject(i));
            }
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    /**
     * Destroys and unbinds the message for this class name; no-op when none is bound.
     */
    public void destroyImmediately(String currentClass) {
        try {
            if (isInappAvailable(currentClass)) {
                inappActivityMap.get(currentClass).destroyImmediately();
                inappActivityMap.remove(currentClass);
            }
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    /**
     * As destroyImmediately, but calls destroy on the message.
     */
    public void destroyInapp(String currentClass) {
        try {
            if (isInappAvailable(currentClass)) {
                inappActivityMap.get(currentClass).destroy();
                inappActivityMap.remove(currentClass);
            }
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    /**
     * Treats the whole string as the content of a TEST_INAPP message with ids 0, show type event,
     * priority 30 and no delay. THANK_YOU_PAGE is cleared before connected messages are filed, so
     * connected ones under that trigger survive. The message is bound to the activity and filed
     * before the event is tagged.
     */
    public void directInapp(String payload, Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject(payload);
            removeFromMap(Constants.THANK_YOU_PAGE);
            createConnectedInapp(jsonObject);
            Inapp inapp = new Inapp.Builder().setContent(jsonObject).setVariantId(0).setInappId(0).setShowType("event").setPriority(30).showAfter(0).setTrigger(Constants.TEST_INAPP).create();
            removeFromMap(Constants.TEST_INAPP);
            inappActivityMap.put(activity.getClass().getSimpleName(), inapp);
            sortAndAddToMap(Constants.TEST_INAPP, inapp);
            Insider.Instance.tagEvent(activity, Constants.TEST_INAPP);
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    /**
     * Returns the stored list itself, not a copy, or a new empty list for an unknown trigger.
     */
    public ArrayList<Inapp> getInappsByTrigger(String trigger) {
        ArrayList<Inapp> inapps = new ArrayList<>();
        try {
            if (inappEventMap.containsKey(trigger)) {
                inapps = inappEventMap.get(trigger);
            }
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
        return inapps;
    }

    /**
     * Ids of the first message in sort order, or an empty object when the trigger has none.
     */
    public JSONObject getSocialProofArgsFromInapp(String trigger) {
        JSONObject jsonObject = new JSONObject();
        try {
            ArrayList<Inapp> inapps = getInappsByTrigger(trigger);
            if (inapps.size() > 0) {
                Inapp inapp = inapps.get(0);
                jsonObject.put("inapp_id", inapp.getInappID());
                jsonObject.put("variant_id", inapp.getVariantID());
            }
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
        return jsonObject;
    }

    public void setBodyText(String text) {
        try {
            ArrayList<Inapp> inappTrigger = getInappsByTrigger(Constants.SOCIAL_PROOF);
            if (inappTrigger.size() > 0) {
                inappTrigger.get(0).setBodyText(text);
            }
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    /**
     * Sorts nothing itself: returns the first message, in the order sortAndAddToMap keeps, whose
     * checkAvailibility() is false, or null.
     */
    public Inapp sortAndGetAvailableInapps(String trigger) {
        if (inappEventMap.size() > 0 && inappEventMap.get(trigger) != null) {
            for (Inapp inapp : inappEventMap.get(trigger)) {
                if (!inapp.checkAvailibility()) {
                    return inapp;
                }
            }
        }
        return null;
    }

    /**
     * Runs only when checkInapp allows it. If the chosen message is still tied to an activity,
     * whatever is bound under that activity's class name is destroyed first. The message is then
     * shown with true and bound to the current class name, replacing any earlier entry.
     */
    public void startInapp(String trigger, Activity currentActivity) {
        try {
            if (checkInapp(currentActivity)) {
                if (inappEventMap.size() > 0 && inappEventMap.get(trigger) != null) {
                    Inapp inapp = sortAndGetAvailableInapps(trigger);
                    if (inapp != null) {
                        Activity activity = inapp.getActivity();
                        if (activity != null)
                            destroyImmediately(activity.getClass().getSimpleName());
                        inapp.show(currentActivity, true);
                        inappActivityMap.put(currentActivity.getClass().getSimpleName(), inapp);
                    }
                }
            }
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    /**
     * Keeps only non-empty log and lead-log objects, and sets each array on the result only when
     * it is non-empty. Every message is destroyed right after its logs are read. Both maps are
     * cleared only if no exception occurs, so a failure leaves them filled.
     */
    public InappLog stopInapp() {

        InappLog inappLog = new InappLog();

        try {

            JSONArray inapps = new JSONArray();
            JSONArray leads = new JSONArray();

            Iterator<String> keys = inappEventMap.keySet().iterator();

            while (keys.hasNext()) {

                ArrayList<Inapp> inappItems = inappEventMap.get(keys.next());

                if (inappItems != null && inappItems.size() > 0) {
                    for (Inapp i : inappItems) {

                        JSONObject inappObject = i.getLog();
                        if (inappObject.length() > 0) {
                            inapps.put(inappObject);
                        }

                        JSONObject leadObject = i.getLeadLog();
                        if (leadObject.length() > 0) {
                            leads.put(leadObject);
                        }
                        
                        i.destroyImmediately();
                    }
                }
            }

            if (inapps.length() > 0) {
                inappLog.setInappLogArray(inapps);
            }

            if (leads.length() > 0) {
                inappLog.setLeadLogArray(leads);
            }

            inappEventMap.clear();
            inappActivityMap.clear();

        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }

        return inappLog;
    }
}
