/*
 * The ad placements and their stable numbers, 1 and 2. AdSettings builds its keys from these
 * numbers, so changing one would leave flags stored under the old key behind.
 */
package com.melsavio.gameassistant.czkeymap.utils;

/**
 * The app's ad placements. number() is the type's key in AdSettings; the name is what analytics
 * events carry.
 */
public enum AdType {
    NOADS_BUTTON(1),
    REWARDED_VIDEO_BUTTON(2);

    private final int number;

    AdType(int number) {
        this.number = number;
    }

    public int number() {
        return number;
    }
}
