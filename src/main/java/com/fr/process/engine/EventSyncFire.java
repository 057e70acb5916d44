package com.fr.process.engine;

import com.fr.event.Event;

/**
 * Sends an event and waits until it is handled.
 */
public interface EventSyncFire {
    /**
     * 同步触发一个事件
     * @param event 触发的事件
     * @param <T> 事件携带的类型
     */
    <T> void syncFire(Event<T> event);
}
