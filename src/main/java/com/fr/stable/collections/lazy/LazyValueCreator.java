package com.fr.stable.collections.lazy;

/**
 * 在{@link LazyCalculateContainer}中计算值
 *
 * @param <V> 值的类型
 */
public interface LazyValueCreator<V> {

    /**
     * @return 计算出的值
     */
    V create();
}
