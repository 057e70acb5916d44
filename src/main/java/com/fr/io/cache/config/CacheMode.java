/*
 * Resource cache modes, with an event for mode changes and a mapping from the stored integer to a
 * mode.
 */
package com.fr.io.cache.config;

import com.fr.event.BaseEvent;
import com.fr.event.Event;

/**
 * 缓存相关选项
 */
public enum CacheMode {
    NONE,
    PASSIVE,
    ACTIVE;

    public static final Event<CacheMode> CACHE_MODE_EVENT = new BaseEvent<>();

    /**
     * 1 gives PASSIVE, 2 gives ACTIVE, and any other value, including 0 or a negative, gives NONE;
     * these match the ordinals that setMode stores.
     */
    public static CacheMode fromInt(int intVal) {
        switch (intVal) {
            case 1:
                return PASSIVE;
            case 2:
                return ACTIVE;
            default:
                return NONE;
        }
    }
}
