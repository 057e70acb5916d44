/*
 * Callback that checks a discovery event and returns false to refuse it.
 */
package com.fr.third.jgroups.api;

import com.fr.third.jgroups.Event;

public interface DiscoveryInterceptor {
    boolean preHandle(Event event);
}
