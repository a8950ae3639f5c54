/*
 * Starts a VIEW intent for a market details link built from the context's package name; any
 * exception from startActivity is swallowed, so the click then does nothing.
 */
package com.melsavio.gameassistant.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the market so that the user can rate it.
 */
public class EvaluateUtils {

    public static void evaluate(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no app can open the market link
        }
    }
}
