/*
 * Event keys that ResourcePaths fires with the normalized path on registration and unregistration.
 */
package com.fr.io.base;

import com.fr.event.BaseEvent;
import com.fr.event.Event;

public class PathEvents {
    public static final Event<String> PATH_REGISTERED = new BaseEvent<String>();
    public static final Event<String> PATH_UNREGISTERED = new BaseEvent<String>();
}
