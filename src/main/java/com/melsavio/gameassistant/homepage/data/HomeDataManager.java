/*
 * A lazily created singleton that keeps the home list as a JSON array of package names, such as
 * ["com.a","com.b"], in private prefs. getAppList rebuilds AppInfo objects from that array and
 * asks the PackageManager for each label and icon. updateAppList writes only the package names
 * back. Both read KeymapApp's context and so need the application created.
 */
package com.melsavio.gameassistant.homepage.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.melsavio.gameassistant.convert.log.Logger;
import com.melsavio.gameassistant.czkeymap.KeymapApp;
import com.melsavio.gameassistant.homepage.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps on the home list, kept in order as package names in SharedPreferences. Names and icons
 * come from the PackageManager when the list is read.
 */
public class HomeDataManager {

    private static final String logTag = "HomeDataManager";
    private static final String prefsName = "com.melsavio.gameassistant_SP_HOME_DATA";
    private static final String appListKey = "KEY_HOME_APP_LIST";

    private static volatile HomeDataManager instance = null;

    public static HomeDataManager getInstance() {
        if (instance == null) {
            synchronized (HomeDataManager.class) {
                if (instance == null) {
                    instance = new HomeDataManager();
                }
            }
        }
        return instance;
    }

    private HomeDataManager() {
    }

    /**
     * An app the PackageManager does not know keeps its package name as its name and has no icon.
     */
    public List<AppInfo> getAppList() {
        Context context = KeymapApp.getContext();
        PackageManager pm = context.getPackageManager();
        List<AppInfo> appList = new ArrayList<>();
        try {
            // A missing key reads as "[]", so an empty list comes back. Text that is not a JSON
            // array throws here and also yields an empty list.
            JSONArray pkgs = new JSONArray(prefs(context).getString(appListKey, "[]"));
            for (int i = 0; i < pkgs.length(); i++) {
                AppInfo info = new AppInfo();
                info.packageName = pkgs.getString(i);
                // The package name stays as the shown name unless the lookup below succeeds.
                info.appName = info.packageName;
                try {
                    // Every read does a PackageManager lookup per entry and loads the icon, so its
                    // cost grows with the list.
                    ApplicationInfo ai = pm.getApplicationInfo(info.packageName, 0);
                    info.appName = ai.loadLabel(pm).toString();
                    info.appIcon = ai.loadIcon(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.debug(logTag, "not installed: " + info.packageName);
                }
                appList.add(info);
            }
        } catch (JSONException e) {
            // Apps read before the exception stay in the returned list.
            Logger.error(logTag, "home app list: " + e);
        }
        return appList;
    }

    /**
     * Replaces the home list with these apps' package names, in their order.
     */
    public void updateAppList(List<AppInfo> appList) {
        // Names and icons are dropped and recomputed on the next read. Order and duplicates are
        // kept as given.
        JSONArray pkgs = new JSONArray();
        for (AppInfo info : appList) {
            pkgs.put(info.packageName);
        }
        // apply saves in the background; the next getAppList already sees the new list.
        prefs(KeymapApp.getContext()).edit().putString(appListKey, pkgs.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
