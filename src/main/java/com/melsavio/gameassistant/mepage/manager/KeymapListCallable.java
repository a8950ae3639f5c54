/*
 * Wraps KeymapSwitchManager.buildItemList in a Callable so loadItemsAsync can run it through the
 * deferred manager and resolve its promise with the rows.
 */
package com.melsavio.gameassistant.mepage.manager;

import java.util.concurrent.Callable;

final class KeymapListCallable implements Callable {
    private final KeymapSwitchManager manager;

    private KeymapListCallable(KeymapSwitchManager manager) {
        this.manager = manager;
    }

    public static Callable create(KeymapSwitchManager manager) {
        return new KeymapListCallable(manager);
    }

    @Override
    public Object call() {
        return manager.buildItemList();
    }
}
