/*
 * Holds one shared static event with a String payload that other code can fire and listen on.
 */
package com.fr.module;

import com.fr.event.BaseEvent;
import com.fr.event.Event;

public class ModuleEvent {
    public static Event<String> MajorModuleStarting = new BaseEvent<String>();
}
