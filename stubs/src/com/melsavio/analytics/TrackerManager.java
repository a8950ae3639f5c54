package com.melsavio.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's analytics library (not available): one Tracker per type for the process.
 */
public final class TrackerManager {

    private static final int DEFAULT_TYPE = 1;
    private static final Map<Integer, Tracker> trackers = new HashMap<>();

    public static synchronized Tracker getTracker(Context context, int type) {
        Tracker tracker = trackers.get(type);
        if (tracker == null) {
            tracker = new Tracker(type);
            trackers.put(type, tracker);
        }
        return tracker;
    }

    public static Tracker getDefault(Context context) {
        return getTracker(context, DEFAULT_TYPE);
    }

    private TrackerManager() {
    }
}
