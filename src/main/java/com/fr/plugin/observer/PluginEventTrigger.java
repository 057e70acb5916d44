/*
 * Singleton entry point through which plugin events are sent to the shared EventDispatcher,
 * reaching the PluginEventListener instances registered with PluginListenerRegistration.
 */
package com.fr.plugin.observer;

import com.fr.event.EventDispatcher;
import com.fr.plugin.context.PluginContext;
import com.fr.stable.CommonUtils;

/**
 * 插件事件触发器，插件事件的触发都经由该对象<br/>
 *
 */
public class PluginEventTrigger {

    private static final PluginEventTrigger INSTANCE = new PluginEventTrigger();

    private PluginEventTrigger() {
    }

    /**
     * 获取{@link PluginEventTrigger}实例
     */
    public static PluginEventTrigger getInstance() {
        return INSTANCE;
    }

    /**
     * 触发事件，方法填入的事件会传递给插件事件监听器
     */
    public void fire(PluginEventType type, PluginContext context) {
        // These null checks only run when the JVM has assertions enabled; otherwise null arguments
        // reach the dispatcher unchecked.
        assert type != null;
        assert context != null;
        EventDispatcher.fire(type, CommonUtils.narrowInterface(context, PluginContext.class));
    }
}
