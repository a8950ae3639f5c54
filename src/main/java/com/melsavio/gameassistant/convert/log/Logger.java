/*
 * Static pass-throughs to android.util.Log that take the caller's tag, at debug, info or error
 * level.
 */
package com.melsavio.gameassistant.convert.log;

import android.util.Log;

/**
 * Every method passes its tag and message straight to the matching Log call.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
