/*
 * One row of the keymap switch page, filled in by KeymapSwitchManager.
 */
package com.melsavio.gameassistant.mepage.model;

import android.graphics.drawable.Drawable;

/**
 * A row of the keymap switch page: type 1 an app, type 2 / 3 a group title (no package name).
 */
public class KeymapItem {
    public int type;
    public String appName;
    public String packageName;
    public Drawable appIcon;
    public boolean added;
    public boolean keymapDisabled;
    public boolean lastInGroup;
}
