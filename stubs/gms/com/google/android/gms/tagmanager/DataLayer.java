/*
 * Stand-in for the Google Play services class DataLayer of Tag Manager. Tag Manager is not
 * served here, so the pushed events go nowhere: they are kept in order and logged.
 */
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    private static final String LOG_TAG = "DataLayer";

    private final List<Map<String, Object>> mEvents = new ArrayList<>();

    DataLayer() {
    }

    /**
     * Keeps the update with the event name under the key "event", as Play services pushes it.
     */
    public void pushEvent(String eventName, Map<String, ?> update) {
        Map<String, Object> event = new HashMap<>(update);
        event.put("event", eventName);
        synchronized (mEvents) {
            mEvents.add(event);
        }
        Log.d(LOG_TAG, "pushEvent: " + event);
    }

    /**
     * @param objects keys and values, alternating; the keys are Strings
     */
    public static Map<String, Object> mapOf(Object... objects) {
        if (objects.length % 2 != 0) {
            throw new IllegalArgumentException("expected even number of key-value pairs");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < objects.length; i += 2) {
            if (!(objects[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a string: " + objects[i]);
            }
            map.put((String) objects[i], objects[i + 1]);
        }
        return map;
    }
}
