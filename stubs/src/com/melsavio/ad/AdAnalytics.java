package com.melsavio.ad;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's ad analytics (not served): logs each event it is sent.
 */
public class AdAnalytics {

    public static void logEvent(Context context, String event) {
        Log.i("AdAnalytics", "event " + event);
    }
}
