package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (not served): logs each event with its label or map.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /**
     * Only logged here; Umeng's SDK uploads the event.
     */
    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, eventId + " map=" + map);
    }
}
