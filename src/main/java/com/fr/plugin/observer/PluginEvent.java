/*
 * Immutable value passed to PluginEventListener.on(PluginEvent), pairing the fired event type with
 * the plugin context it concerns.
 */
package com.fr.plugin.observer;

import com.fr.plugin.context.PluginContext;

/**
 * 插件事件，用于{@link PluginEventListener}继承和重写<br/>
 *
 */
public class PluginEvent {

    private final PluginEventType eventType;
    private final PluginContext context;

    /**
     * Package-private, so events are only built inside this package, where PluginEventListener
     * wraps each dispatched type and context.
     */
    PluginEvent(PluginEventType eventType, PluginContext context) {
        this.eventType = eventType;
        this.context = context;
    }

    /**
     * 获取事件类型
     */
    public PluginEventType getEventType() {
        return eventType;
    }

    /**
     * 获取监听到事件的插件上下文
     */
    public PluginContext getContext() {
        return context;
    }
}
