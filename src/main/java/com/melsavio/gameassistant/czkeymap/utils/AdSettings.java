/*
 * Reads and writes ad flags in the private prefs file "ad_settings", keyed by an ad type's number.
 * For example, AdType.NOADS_BUTTON has number 1 and so uses "enabled_1". It looks up the prefs
 * through KeymapApp's context on every call, so it works only after the application's onCreate.
 */
package com.melsavio.gameassistant.czkeymap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsavio.gameassistant.czkeymap.KeymapApp;

/**
 * Ad settings in the SharedPreferences "ad_settings": {@code enabled_<type number>} switches an
 * ad type (on unless stored false), "remove_ad" says a purchase removed the ads and
 * {@code remove_ad_granted_<type number>} that an ad type granted their removal.
 */
public class AdSettings {

    /**
     * Created eagerly when the class loads. Prefs are not touched until a method is called.
     */
    private static final AdSettings instance = new AdSettings();

    public static AdSettings getInstance() {
        return instance;
    }

    public boolean isEnabled(int type) {
        return prefs().getBoolean("enabled_" + type, true);
    }

    public void grantRemoveAd(int type) {
        // apply writes to disk in the background; the new value is readable at once.
        prefs().edit().putBoolean("remove_ad_granted_" + type, true).apply();
    }

    public void setRemoveAd(boolean removed) {
        prefs().edit().putBoolean("remove_ad", removed).apply();
    }

    private static SharedPreferences prefs() {
        return KeymapApp.getContext().getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
    }
}
