/*
 * Holds the process-wide LogCacheStore. getStore creates a LogCacheFileStore on first use if none
 * is registered, and after register(null) it creates a new one.
 */
package com.fr.intelli.record.substitute.components;

import com.fr.intelli.record.substitute.components.impl.LogCacheFileStore;

public class LogCacheStoreManager {

    private static LogCacheStore defaultStore;

    public static void register(LogCacheStore logCacheStore) {
        defaultStore = logCacheStore;
    }

    public static LogCacheStore getStore() {
        if (defaultStore == null) {
            defaultStore = new LogCacheFileStore();
        }
        return defaultStore;
    }
}
