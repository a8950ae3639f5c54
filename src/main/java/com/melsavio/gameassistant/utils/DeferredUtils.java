/*
 * Creates one DefaultDeferredManager when the class loads, and getManager returns that same
 * instance to every caller in the process.
 */
package com.melsavio.gameassistant.utils;

import org.jdeferred.DeferredManager;
import org.jdeferred.impl.DefaultDeferredManager;

/**
 * The app's one DeferredManager for background work.
 */
public class DeferredUtils {

    private static final DeferredManager manager = new DefaultDeferredManager();

    public static DeferredManager getManager() {
        return manager;
    }
}
