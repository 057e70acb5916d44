package com.fr.util;

/**
 * 可以复制自身的对象
 *
 * @param <T> 复制结果的类型
 */
public interface Copyable<T> {

    /**
     * @return 自身的一个完整副本，修改副本不影响原对象
     */
    T copy();
}
