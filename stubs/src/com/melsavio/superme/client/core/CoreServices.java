package com.melsavio.superme.client.core;

import android.util.Log;

/**
 * Stand-in for the app-hosting engine's services (not rebuilt here): there are none to stop.
 */
public class CoreServices {

    public static void stop() {
        Log.i("CoreServices", "stop");
    }
}
