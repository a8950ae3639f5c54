/*
 * Runs each update check on a new thread: fetchUpdateInfo gets the update_info record, its
 * versionCode is compared with the installed one, and at most one long toast is posted back
 * through a main-looper Handler. Network, parse and missing-key failures all end in the same
 * catch, so the user sees them alike.
 */
package com.melsavio.gameassistant.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melsavio.gameassistant.R;
import com.melsavio.gameassistant.convert.log.Logger;
import com.melsavio.network.ApiClient;
import com.melsavio.network.ApiRequest;
import com.melsavio.network.ApiResponse;
import com.melsavio.network.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the config endpoint for "update_info" ({"versionCode":n,"versionName":"x"}) off the main
 * thread and tells the user on the main thread whether a newer version exists. A manual check
 * also says when this is the latest version or the request failed.
 */
public class UpdateChecker {

    private static final String logTag = "UpdateChecker";
    private static final String KEY = "update_info";

    public void check(Activity activity, boolean manual) {
        // The application context is captured so the worker thread never keeps the Activity alive
        // after the Activity finishes.
        final Context context = activity.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String message = null;
            try {
                JSONObject info = fetchUpdateInfo(context);
                int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                // Only a strictly larger remote code counts as newer. With installed code 1, a
                // remote 2 toasts the new version name; a remote 1 falls through to the
                // latest-version message, which only a manual check shows. A missing versionCode
                // makes getInt throw into the catch.
                if (info.getInt("versionCode") > installed) {
                    message = context.getString(R.string.update_new_version, info.getString("versionName"));
                } else if (manual) {
                    message = context.getString(R.string.update_latest);
                }
            } catch (Exception e) {
                Logger.debug(logTag, "update check failed", e);
                if (manual) {
                    message = context.getString(R.string.update_failed);
                }
            }
            // A quiet automatic check leaves message null, so nothing is posted.
            if (message != null) {
                final String text = message;
                mainHandler.post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    private JSONObject fetchUpdateInfo(Context context) throws JSONException {
        RequestBuilder builder = new RequestBuilder() {
            @Override
            protected void addParams(JSONObject params) {
                JSONObject keys = new JSONObject();
                try {
                    keys.put(KEY, 0);
                    params.put("keys", keys);
                } catch (JSONException ex) {
                    // the keys are fixed; nothing to fail on
                }
            }
        };
        ApiRequest request = new ApiRequest();
        request.path = "/v1/app/config";
        request.body = builder.build(context).getBytes();
        ApiResponse response = ApiClient.request(request);
        // A missing answer, a non-200 code or an empty body is turned into a JSONException, so
        // check's catch handles it like a bad reply.
        if (response == null || response.code != 200 || response.data == null) {
            throw new JSONException("no answer");
        }
        JSONArray answer = new JSONArray(new String(response.data));
        // Takes the first array element whose key matches. Its value is JSON text such as
        // {"versionCode":2,"versionName":"1.1"} and is parsed a second time; an array without the
        // key ends in the throw below.
        for (int i = 0; i < answer.length(); i++) {
            JSONObject item = answer.getJSONObject(i);
            if (KEY.equals(item.getString("key"))) {
                return new JSONObject(item.getString("value"));
            }
        }
        throw new JSONException("no " + KEY);
    }
}
