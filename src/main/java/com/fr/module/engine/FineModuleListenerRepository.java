/*
 * Process-wide registry mapping each module to its event listeners, so that all of one module's
 * listeners can be detached from EventDispatcher at once. Listeners are held weakly, so one no
 * longer referenced elsewhere can drop out of its set.
 */
package com.fr.module.engine;

import com.fr.event.EventDispatcher;
import com.fr.event.Listener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class FineModuleListenerRepository {
    private static FineModuleListenerRepository INSTANCE = new FineModuleListenerRepository();
    private final Map<FineModule, Set<Listener>> map = new HashMap<>();

    static FineModuleListenerRepository getInstance() {
        return INSTANCE;
    }

    private FineModuleListenerRepository() {
    }

    void add(FineModule module, Listener listener) {
        if (module == null || listener == null) {
            return;
        }
        Set<Listener> listeners = map.get(module);
        if (listeners == null) {
            // A module's weak set is created on its first listener.
            listeners = Collections.newSetFromMap(new WeakHashMap<Listener, Boolean>());
            map.put(module, listeners);
        }
        listeners.add(listener);
    }

    void stopListeners(FineModule module) {
        Set<Listener> listeners = map.get(module);
        if (listeners != null) {
            for (Listener listener : listeners) {
                EventDispatcher.stopListen(listener);
            }
        }
        // The entry is removed even when no set existed, so a later add starts a fresh set.
        map.remove(module);
    }
}
