/*
 * Keeps a persistent analytics store in the private "ANALYTICS_STORE" SharedPreferences file. It
 * holds queued events, pending connection strings, a saved location, a star rating and free
 * key/value preferences. Events and connections are each kept as one string joined with ":::".
 * Every add or remove reads that string, splits and parses it, changes the list and writes the
 * whole string back with a synchronous commit. The mutating queue methods are synchronized on the
 * store so these read-modify-write cycles don't interleave. Events are capped at 100 and
 * connections at 1000, and adds past the cap are dropped. Errors are logged through
 * Insider.Instance.putErrorLog and swallowed.
 */
package com.pelteno.insider.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsStore {

    /**
     * Once 100 events are stored, storeEvent discards each new event.
     */
    private static final int MAX_EVENTS = 100;

    /**
     * addConnection stops accepting strings once 1000 are queued.
     */
    private static final int MAX_REQUESTS = 1000;

    private static final String PREFERENCES = "ANALYTICS_STORE";

    private static final String EVENTS_PREFERENCE = "EVENTS";

    private static final String LOCATION_PREFERENCE = "LOCATION";

    private static final String STAR_RATING_PREFERENCE = "STAR_RATING";

    static private final String CONNECTIONS_PREFERENCE = "CONNECTIONS";

    /**
     * Shared by both joined lists; stored entries must not contain this sequence, since reading
     * splits on it.
     */
    private static final String DELIMITER = ":::";

    private final SharedPreferences preferences_;

    /**
     * Each event is serialised with toJson; if one throws, the loop stops and only the events
     * serialised before it are joined.
     */
    static String joinEvents(final Collection<Event> events, final String delimiter) {
        List<String> eventStrings = new ArrayList<>();
        try {
            for (Event event : events) {
                eventStrings.add(event.toJson().toString());
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return joinStrings(eventStrings, delimiter);
    }

    /**
     * The delimiter goes only between items: ["a","b","c"] gives "a:::b:::c", and an empty
     * collection gives "".
     */
    static String joinStrings(final Collection<String> strings, final String delimiter) {
        StringBuilder joinedString = new StringBuilder();
        try {

            int i = 0;
            for (String s : strings) {
                joinedString.append(s);
                ++i;
                if (i < strings.size()) {
                    joinedString.append(delimiter);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return joinedString.toString();
    }

    AnalyticsStore(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("must provide valid context");
        }
        this.preferences_ = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reading deletes the saved value, so each location is returned once; "" means none is saved.
     */
    String popLocation() {
        String currentLocation = "";
        try {
            currentLocation = preferences_.getString(LOCATION_PREFERENCE, "");
            if (!currentLocation.equals("")) {
                preferences_.edit().remove(LOCATION_PREFERENCE).commit();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return currentLocation;
    }

    void saveLocation(double latitude, double longitude) {
        try {
            // Stored with Java's double-to-string conversion, so 41.0 and 29.0 become "41.0,29.0".
            preferences_.edit().putString(LOCATION_PREFERENCE, latitude + "," + longitude).commit();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * This method isn't synchronized itself and relies on addEvent holding the lock. The whole
     * list is rewritten in the timestamp order eventsList returns.
     */
    void storeEvent(Event event) {
        try {
            List<Event> events = eventsList();
            if (events.size() < MAX_EVENTS) {
                events.add(event);
                preferences_.edit().putString(EVENTS_PREFERENCE, joinEvents(events, DELIMITER)).commit();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    void saveStarRating(String starRating) {
        try {
            preferences_.edit().putString(STAR_RATING_PREFERENCE, starRating).commit();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }


    /**
     * Adds a new connection to the connection list in SharedPreferences.
     *
     * @param connection the connection data to add
     */
    public synchronized void addConnection(String connection) {
        try {
            if (connection != null && connection.length() > 0) {
                // The list is copied into an ArrayList because Arrays.asList returns a fixed-size
                // list that can't grow.
                final List<String> currentConnectionQueue = new ArrayList<>(Arrays.asList(connections()));
                if (currentConnectionQueue.size() < MAX_REQUESTS) {
                    currentConnectionQueue.add(connection);
                    preferences_.edit().putString(CONNECTIONS_PREFERENCE, joinStrings(currentConnectionQueue, DELIMITER)).commit();
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Adds a new event to the event queue in SharedPreferences.
     */
    public synchronized void addEvent(String key, Map<String, String> segmentation, long timestamp, int hour, int dow, int count, double sum, double dur) {
        try {
            Event event = new Event();
            event.key = key;
            event.segmentation = segmentation;
            event.timestamp = timestamp;
            event.hour = hour;
            event.dow = dow;
            event.count = count;
            event.sum = sum;
            event.dur = dur;
            storeEvent(event);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    String getStarRating() {
        return preferences_.getString(STAR_RATING_PREFERENCE, "");
    }

    /**
     * Clears the SharedPreferences used by the Store.
     */
    synchronized void clearPreferences() {
        try {
            SharedPreferences.Editor editor = preferences_.edit();
            editor.remove(EVENTS_PREFERENCE);
            editor.remove(CONNECTIONS_PREFERENCE);
            // clear also wipes location, star rating and every custom preference in this file when
            // committed.
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public String[] connections() {
        String[] currentRequestQueue;
        try {
            String connections = preferences_.getString(CONNECTIONS_PREFERENCE, "");
            // An empty string is mapped to zero entries, because "".split would return one empty
            // entry.
            currentRequestQueue = connections.length() == 0 ? new String[0] : connections.split(DELIMITER);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            // On failure the result is a one-element array holding "", not an empty array.
            currentRequestQueue = new String[1];
            currentRequestQueue[0] = "";
        }
        return currentRequestQueue;
    }

    public String[] events() {
        String[] results;
        try {
            String events = preferences_.getString(EVENTS_PREFERENCE, "");
            results = events.length() == 0 ? new String[0] : events.split(DELIMITER);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            results = new String[1];
            results[0] = "";
        }
        return results;
    }

    public List<Event> eventsList() {
        List<Event> eventList;

        try {
            String[] events = events();
            eventList = new ArrayList<>(events.length);
            for (String event : events) {
                // A malformed entry is logged and skipped, so the others stay queued. Entries for
                // which fromJson returns null are skipped too.
                try {
                    Event eventObject = Event.fromJson(new JSONObject(event));
                    if (eventObject != null) {
                        eventList.add(eventObject);
                    }
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                }
            }

            // Sorts by ascending timestamp, so callers and rewrites see the oldest event first.
            Collections.sort(eventList, new Comparator<Event>() {
                @Override
                public int compare(Event lhs, Event rhs) {
                    return (int) (lhs.timestamp - rhs.timestamp);
                }
            });
        } catch (Exception e) {
            eventList = new ArrayList<>();
            Insider.Instance.putErrorLog(e);
        }
        return eventList;
    }

    public synchronized String getPreference(String key) {
        // Returns null when the key is absent, unlike the other getters, which default to "".
        return preferences_.getString(key, null);
    }

    public boolean isEmptyConnections() {
        boolean result = true;
        try {
            String currentRequestQueue = preferences_.getString(CONNECTIONS_PREFERENCE, "");
            // Checks the raw stored string, which is empty exactly when connections() returns no
            // entries.
            result = currentRequestQueue.length() == 0;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return result;
    }


    /**
     * Removes the given connection from the connection list in SharedPreferences.
     */
    public synchronized void removeConnection(String connection) {
        try {
            if (connection != null && connection.length() > 0) {
                final List<String> currentConnectionQueue = new ArrayList<>(Arrays.asList(connections()));
                // List.remove drops only the first equal entry, so duplicate copies stay queued;
                // nothing is written when none matched.
                if (currentConnectionQueue.remove(connection)) {
                    preferences_.edit().putString(CONNECTIONS_PREFERENCE, joinStrings(currentConnectionQueue, DELIMITER)).commit();
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Removes the given events from the event queue in SharedPreferences.
     */
    public synchronized void removeEvents(Collection<Event> eventsToRemove) {
        try {
            if (eventsToRemove != null && eventsToRemove.size() > 0) {
                List<Event> events = eventsList();
                // The list holds freshly parsed objects, so removeAll matches through
                // Event.equals, not identity; nothing is written when no event matched.
                if (events.removeAll(eventsToRemove)) {
                    preferences_.edit().putString(EVENTS_PREFERENCE, joinEvents(events, DELIMITER)).commit();
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }


    public synchronized void setPreference(String key, String value) {
        try {
            // A null value deletes the key, so getPreference returns null for it again.
            if (value == null) {
                preferences_.edit().remove(key).commit();
            } else {
                preferences_.edit().putString(key, value).commit();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
