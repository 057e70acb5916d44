package com.fr.event;

import com.fr.stable.Filter;

/**
 * 可以在其上注册事件监听的入口
 */
public interface EventEntry {

    /**
     * 用同一个监听器监听多个事件
     */
    <T> void listenEvent(Event<T>[] events, Listener<T> listener);

    /**
     * 监听事件
     */
    <T> void listenEvent(Event<T> event, Listener<T> listener);

    /**
     * 监听事件，只有参数通过过滤器时才通知监听器
     */
    <T> void listenEvent(Event<T> event, Listener<T> listener, Filter<T> filter);
}
