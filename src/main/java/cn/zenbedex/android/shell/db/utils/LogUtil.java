/*
 * Thin wrappers over android.util.Log under the fixed tag "FMAgent". err and the one-argument e
 * both log at error level, info and i at info level, and dev at debug level.
 */
package cn.zenbedex.android.shell.db.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class LogUtil {

    private static final String TAG = "FMAgent";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void err(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void dev(String msg) {
        Log.d(TAG, msg);
    }

    private LogUtil() {
    }
}
