/*
 * Compares two epoch-millisecond times by their local clock hour.
 */
package com.melsavio.gameassistant.utils;

import java.util.TimeZone;

/**
 * Time helpers.
 */
public class TimeUtils {

    private static final long HOUR = 60 * 60 * 1000L;

    /** Two times share a frame when they lie in the same clock hour (local time). */
    public static boolean isSameTimeFrame(long time1, long time2) {
        TimeZone zone = TimeZone.getDefault();
        // Each time is shifted by its own zone offset and then integer-divided by an hour. With an
        // offset of +1h, 10:59 and 11:00 UTC become local hours 11 and 12, so the result is false.
        return (time1 + zone.getOffset(time1)) / HOUR == (time2 + zone.getOffset(time2)) / HOUR;
    }
}
