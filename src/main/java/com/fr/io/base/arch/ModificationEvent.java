/*
 * Declares one shared event per change type, each carrying a DiffElement, matching the type names
 * DiffElement produces.
 */
package com.fr.io.base.arch;

import com.fr.event.BaseEvent;
import com.fr.event.Event;

/**
 * 观察者模式搭配事件机制用的事件
 */
public class ModificationEvent {
    public static final Event<DiffElement> CREATED = new BaseEvent<>();
    public static final Event<DiffElement> UPDATED = new BaseEvent<>();
    public static final Event<DiffElement> DELETED = new BaseEvent<>();
    public static final Event<DiffElement> NORMAL = new BaseEvent<>();
    public static final Event<DiffElement> MKDIR = new BaseEvent<>();
}
