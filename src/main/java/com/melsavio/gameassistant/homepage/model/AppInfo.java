/*
 * A row of the home list. The icon stays null for a package that is not installed.
 */
package com.melsavio.gameassistant.homepage.model;

import android.graphics.drawable.Drawable;

/**
 * An app on the home list.
 */
public class AppInfo {
    public String packageName;
    public String appName;
    public Drawable appIcon;
}
