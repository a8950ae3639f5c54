package com.melsavio.network;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's HTTP library (not served): builds a request's JSON body from the app's
 * common fields and the caller's own parameters.
 */
public abstract class RequestBuilder {

    protected abstract void addParams(JSONObject params);

    public String build(Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("pkg", context.getPackageName());
            body.put("version_code", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
            body.put("sdk", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            // the common fields are best effort; the caller's parameters still go out
        }
        addParams(body);
        return body.toString();
    }
}
