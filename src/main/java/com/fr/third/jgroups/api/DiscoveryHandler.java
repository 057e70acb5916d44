/*
 * Keeps one shared, process-wide list of discovery interceptors and runs an event past each one in
 * the order they were added, refusing the event as soon as any interceptor returns false.
 */
package com.fr.third.jgroups.api;

import com.fr.third.jgroups.Event;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryHandler {
    private static final DiscoveryHandler INSTANCE = new DiscoveryHandler();

    private List<DiscoveryInterceptor> interceptors = new ArrayList<DiscoveryInterceptor>();

    public static DiscoveryHandler getInstance() {
        return INSTANCE;
    }

    public boolean preHandle(Event event) {
        for (DiscoveryInterceptor interceptor : interceptors) {
            boolean res = interceptor.preHandle(event);
            // The first false ends the loop, so later interceptors never see that event; an empty
            // list lets every event through.
            if (!res) {
                return false;
            }
        }
        return true;
    }

    public void addDiscoveryInterceptor(DiscoveryInterceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    public void removeDiscoveryInterceptor(DiscoveryInterceptor interceptor) {
        if (interceptor != null) {
            interceptors.remove(interceptor);
        }
    }
}
