/*
 * A base Application that stores the application context in a static field for code that has no
 * Context of its own. The flavour flag sits beside it.
 */
package com.melsavio.gameassistant.czkeymap;

import android.app.Application;
import android.content.Context;

/**
 * The keymap module's view of the application: the app context and the build flavour flag.
 */
public class KeymapApp extends Application {

    /**
     * Set by a PhoenixOne build; StatsReporter files some events under another category then.
     */
    public static boolean isPhoenixOne = false;

    /**
     * Null until onCreate runs, so callers must not read it earlier in the process.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
