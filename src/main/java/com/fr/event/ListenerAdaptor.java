/*
 * Adapts Listener<Null> so subclasses implement only on(Event); the inherited on(Event, Null)
 * ignores the parameter and forwards.
 */
package com.fr.event;

/**
 * 不关心参数的监听器，只需要实现{@link #on(Event)}。
 */
public abstract class ListenerAdaptor extends Listener<Null> {

    public ListenerAdaptor() {
        super();
    }

    public ListenerAdaptor(int priority) {
        super(priority);
    }

    @Override
    public void on(Event event, Null param) {
        on(event);
    }

    /**
     * 事件触发时调用
     *
     * @param event 触发的事件
     */
    protected abstract void on(Event event);
}
