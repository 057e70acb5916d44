package com.fr.process.engine.core;

import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.process.engine.ProcessEventDispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one listener per event; listening again replaces the earlier one.
 */
public class FineProcessEventDispatcher implements ProcessEventDispatcher {
    private Map<Event, Listener> listenerMap = new ConcurrentHashMap<Event, Listener>();
    @Override
    public <T> void listen(Event<T> event, Listener<T> listener) {
        listenerMap.put(event, listener);
    }

    @Override
    public <T> void fire(Event<T> event) {
        // A null event is ignored.
        if (event == null) {
            return;
        }
        listenerMap.get(event).on(event, null);
    }
}
