package com.fr.event;

import java.io.Serializable;

/**
 * 事件标识。事件本身不携带数据，触发时附带的参数类型由T指定，没有参数时使用{@link Null}。
 * <p>
 * 事件可能会在集群节点或进程之间传递，因此需要能够序列化。
 *
 * @param <T> 事件参数的类型
 */
public interface Event<T> extends Serializable {
}
