package com.melsavio.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's analytics library (not available): queues the events it is sent and,
 * on dispatch, writes each to the log under a tag naming the tracker type.
 */
public class Tracker {

    private final String tag;
    private final List<String> queue = new ArrayList<>();
    private long sessionStart;

    Tracker(int type) {
        tag = "Tracker-" + type;
    }

    public synchronized void sendEvent(String category, String action, String label, float value) {
        queue.add("event category=" + category + " action=" + action + " label=" + label + " value=" + value);
    }

    public synchronized void sendTimedEvent(String category, String action, String label, long count, long timestamp) {
        queue.add("timed category=" + category + " action=" + action + " label=" + label
                + " count=" + count + " timestamp=" + timestamp);
    }

    public synchronized void dispatch() {
        for (String event : queue) {
            Log.i(tag, event);
        }
        queue.clear();
    }

    public synchronized void startSession() {
        sessionStart = System.currentTimeMillis();
        Log.i(tag, "session start");
    }

    /** Logs the session's length in ms, or -1 when no session was started. */
    public synchronized void stopSession() {
        long length = sessionStart == 0 ? -1 : System.currentTimeMillis() - sessionStart;
        sessionStart = 0;
        Log.i(tag, "session stop length=" + length);
    }
}
