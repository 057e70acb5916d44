/*
 * Static registry of resident-cache listeners, where each registration publishes a fresh copied
 * snapshot that readers can use without locking.
 */
package com.fr.config.utils;

import com.fr.config.holder.ResidentCacheListener;

import java.util.LinkedList;
import java.util.List;

public class ResidentCacheUtils {

    private static List<ResidentCacheListener> listeners = new LinkedList<>();

    private static List<ResidentCacheListener> snapshot = new LinkedList<>();

    public static void registerListener(ResidentCacheListener listener) {
        synchronized (ResidentCacheUtils.class) {
            listeners.add(listener);
            // The snapshot is replaced, not changed in place, so a caller still iterating an
            // earlier getListeners result is not affected by this add.
            snapshot = new LinkedList<>(listeners);
        }

    }


    public static List<ResidentCacheListener> getListeners() {
        return snapshot;
    }
}
