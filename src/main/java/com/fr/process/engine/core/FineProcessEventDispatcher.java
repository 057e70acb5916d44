/*
 * In-memory dispatcher holding at most one listener per event; a second listen call for an equal
 * event replaces the first.
 */
package com.fr.process.engine.core;

import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.process.engine.ProcessEventDispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FineProcessEventDispatcher implements ProcessEventDispatcher {
    private Map<Event, Listener> listenerMap = new ConcurrentHashMap<Event, Listener>();
    @Override
    public <T> void listen(Event<T> event, Listener<T> listener) {
        listenerMap.put(event, listener);
    }

    @Override
    public <T> void fire(Event<T> event) {
        // A null event, and an event with no listener, is ignored.
        if (event == null || !listenerMap.containsKey(event)) {
            return;
        }
        // Listeners always receive a null payload, matching Null-typed events such as
        // FineProcessEngineEvent.
        listenerMap.get(event).on(event, null);
    }
}
