package com.fr.process.engine;

import com.fr.event.Event;

/**
 * Sends an event without waiting for it to be handled.
 */
public interface EventFire {
    /**
     * 用来触发一个事件
     * @param event 触发的事件
     * @param <T> 事件携带的类型
     */
    <T> void fire(Event<T> event);

}
