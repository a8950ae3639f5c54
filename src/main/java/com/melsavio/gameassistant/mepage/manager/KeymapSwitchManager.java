/*
 * Builds the rows of the keymap settings list from the home app list and the keymaps KeymapManager
 * reports as enabled, and saves a row list back as the home app list. loadItemsAsync runs
 * buildItemList through KeymapListCallable on the deferred manager and returns a promise for the
 * rows. setEnabled records one package's switch in a multi-process shared preferences set. The
 * single instance is created on the first getInstance call.
 */
package com.melsavio.gameassistant.mepage.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melsavio.gameassistant.XApp;
import com.melsavio.gameassistant.czkeymap.KeymapManager;
import com.melsavio.gameassistant.homepage.data.HomeDataManager;
import com.melsavio.gameassistant.homepage.model.AppInfo;
import com.melsavio.gameassistant.mepage.model.KeymapItem;
import com.melsavio.gameassistant.utils.DeferredUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdeferred.Promise;

public class KeymapSwitchManager {

    public static KeymapSwitchManager instance = null;

    public static KeymapSwitchManager getInstance() {
        if (instance == null) {
            instance = new KeymapSwitchManager();
        }
        return instance;
    }

    private KeymapSwitchManager() {

    }

    public Promise<List<KeymapItem>, Throwable, Void> loadItemsAsync() {
        return DeferredUtils.getManager().when(KeymapListCallable.create(this));
    }

    final List<KeymapItem> buildItemList() {
        List<KeymapItem> itemList = new ArrayList<>();
        List<KeymapItem> enabledItemList = new ArrayList<>();
        List<KeymapItem> disabledItemList = new ArrayList<>();
        List<String> enabledKeymaps = KeymapManager.getInstance().getEnabledKeymapList();
        List<AppInfo> homeAppList = HomeDataManager.getInstance().getAppList();
        // Each home app with a non-empty package name becomes an app row, marked keymapDisabled
        // when its package is not in the enabled keymap list; apps without a package are skipped.
        for (int i = 0; i < homeAppList.size(); i++) {
            AppInfo appInfo = homeAppList.get(i);
            if (!TextUtils.isEmpty(appInfo.packageName)) {
                KeymapItem item = new KeymapItem();
                item.appName = appInfo.appName;
                item.packageName = appInfo.packageName;
                item.appIcon = appInfo.appIcon;
                item.added = true;
                item.keymapDisabled = !enabledKeymaps.contains(item.packageName);
                // 1: app row
                item.type = 1;
                itemList.add(item);
            }
        }
        for (KeymapItem item : itemList) {
            if (item.added) {
                enabledItemList.add(item);
            }
        }
        List<KeymapItem> totalItemList = new ArrayList<>();

        // each group: a title row (type 2 or 3), then its items; the group's last item is marked
        if (enabledItemList.size() != 0) {
            KeymapItem enabledTitle = new KeymapItem();
            enabledTitle.type = 2;
            totalItemList.add(enabledTitle);
            totalItemList.addAll(enabledItemList);
            totalItemList.get(totalItemList.size() - 1).lastInGroup = true;
        }
        if (disabledItemList.size() != 0) {
            KeymapItem disabledTitle = new KeymapItem();
            disabledTitle.type = 3;
            totalItemList.add(disabledTitle);
            totalItemList.addAll(disabledItemList);
            totalItemList.get(totalItemList.size() - 1).lastInGroup = true;
        }
        return totalItemList;
    }

    public void setEnabled(String pkgName, boolean enable) {
        SharedPreferences prefs = XApp.getContext().getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        Set<String> stored = prefs.getStringSet(enabledKeysKey, new HashSet<String>());
        // The stored set is copied before editing, because the set getStringSet returns must not
        // be changed in place; apply then writes asynchronously.
        Set<String> enabled = new HashSet<String>(stored);
        if (enable) {
            enabled.add(pkgName);
        } else {
            enabled.remove(pkgName);
        }
        prefs.edit().putStringSet(enabledKeysKey, enabled).apply();
    }

    public void saveItems(List<KeymapItem> itemList) {
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        for (KeymapItem item : itemList) {
            // Rows with an empty or null package name are left out; the rest keep their order and
            // carry only the package name into updateAppList.
            if (!TextUtils.isEmpty(item.packageName)) {
                AppInfo info = new AppInfo();
                info.packageName = item.packageName;
                appInfoList.add(info);
            }
        }
        HomeDataManager.getInstance().updateAppList(appInfoList);
    }

    private static final String prefsName = "com.melsavio.gameassistant_SP_APP_KEYMAP_SWITCH_MANAGER";
    private static final String enabledKeysKey = "KEY_ENABLE_KEYMAP_LIST";
}
