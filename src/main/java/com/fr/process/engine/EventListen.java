package com.fr.process.engine;

import com.fr.event.Event;
import com.fr.event.Listener;

/**
 * Registers a listener for one event.
 */
public interface EventListen {
    /**
     * 监听一个事件
     * @param event 被监听的事件
     * @param listener 事件监听器
     * @param <T> 事件携带的类型
     */
    <T> void listen(Event<T> event, Listener<T> listener);

}
