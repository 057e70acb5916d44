package com.fr.types;

/**
 * 获取值.
 */
public interface ValueGetter<T> {

    /**
     * 获取值.
     *
     * @return 值.
     */
    T getValue();
}
