package com.fr.event;

/**
 * 事件触发器，例如把事件发送给集群中的节点
 */
public interface EventTrigger {

    /**
     * 同步触发没有参数的事件
     */
    void fire(Event<Null> event);

    /**
     * 同步触发事件
     */
    <T> void fire(Event<T> event, T t);

    /**
     * 异步触发没有参数的事件
     */
    void asyncFire(Event<Null> event);

    /**
     * 异步触发事件
     */
    <T> void asyncFire(Event<T> event, T t);
}
