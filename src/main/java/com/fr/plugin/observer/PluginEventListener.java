/*
 * Base listener that adapts the generic dispatcher callback into a single plugin-event method and
 * carries a scope that PluginListenerRegistration uses to drop listeners in bulk. Every
 * constructor funnels into the int-priority-and-scope constructor, so priority defaults to 0 and
 * scope to EternityScope.
 */
package com.fr.plugin.observer;

import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.plugin.context.PluginContext;

/**
 * 监听插件变化时的事件<br/>
 *
 *
 */
public abstract class PluginEventListener extends Listener<PluginContext> {

    private final PluginListenerScope scope;

    protected PluginEventListener() {
        this(0);
    }

    protected PluginEventListener(int priority) {
        this(priority, PluginListenerScope.EternityScope);
    }

    protected PluginEventListener(PluginListenerPriority priority) {
        this(convert(priority));
    }

    protected PluginEventListener(PluginListenerScope scope) {
        this(0, scope);
    }

    /**
     * A null scope is replaced with EternityScope, so getScope never returns null and such a
     * listener is never removed by a servlet-stop clear.
     */
    protected PluginEventListener(int priority, PluginListenerScope scope) {
        super(priority);
        if (scope == null) {
            scope = PluginListenerScope.EternityScope;
        }
        this.scope = scope;
    }

    protected PluginEventListener(PluginListenerPriority priority, PluginListenerScope scope) {
        this(convert(priority), scope);
    }

    @Override
    public void on(Event event, PluginContext context) {
        // Events that are not PluginEventType values are ignored silently, so subclasses only ever
        // see plugin lifecycle events.
        if (event instanceof PluginEventType) {
            on(new PluginEvent((PluginEventType) event, context));
        }
    }

    /**
     * 监听插件事件
     * <br/>
     * <p>
     * 可通过{@link PluginEvent#getContext()}获取插件上下文
     */
    public abstract void on(PluginEvent event);

    final PluginListenerScope getScope() {
        return scope;
    }

    /**
     * A null priority maps to 0, the same value as the no-argument constructor.
     */
    private static int convert(PluginListenerPriority priority) {
        int value = 0;
        if (priority != null) {
            value = priority.getInt();
        }
        return value;
    }
}
