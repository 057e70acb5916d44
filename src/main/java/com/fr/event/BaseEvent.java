/*
 * Subclasses inherit serializability from Event; instances compare by identity unless equals is
 * overridden.
 */
package com.fr.event;

/**
 * 最基本的事件实现，每个实例就是一个独立的事件，按对象本身区分。
 * 需要跨节点传递后仍能匹配的事件，子类应当覆盖hashCode和equals。
 *
 * @param <T> 事件参数的类型
 */
public class BaseEvent<T> implements Event<T> {

    private static final long serialVersionUID = -2466307452498185317L;

    public BaseEvent() {
    }
}
