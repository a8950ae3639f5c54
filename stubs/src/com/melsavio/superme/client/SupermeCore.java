package com.melsavio.superme.client;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app-hosting engine (not rebuilt here): it keeps the app context the app's start
 * hands it; no app is hosted, so there is nothing to stop.
 */
public class SupermeCore {

    private static SupermeCore instance = new SupermeCore();

    private Context context;

    public static SupermeCore get() {
        return instance;
    }

    public void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public boolean isStarted() {
        return context != null;
    }

    public void stopAllApps() {
        Log.i("SupermeCore", "stopAllApps: no hosted app is running");
    }
}
