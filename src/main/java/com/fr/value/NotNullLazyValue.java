/*
 * Caches compute's result in a volatile field where null means not yet computed, so a null result
 * is rejected with an exception instead of being stored.
 */
package com.fr.value;

import org.jetbrains.annotations.NotNull;

/**
 * 延迟计算的值，第一次取值时计算并缓存，计算结果不能为null。
 * <p>
 * 不加锁，并发首次取值时可能计算多次，但每次取到的都是某一次完整的计算结果。
 *
 * @param <T> 值的类型
 */
public abstract class NotNullLazyValue<T> {

    private volatile T value;

    /**
     * 计算值
     *
     * @return 计算结果，不能为null
     */
    @NotNull
    protected abstract T compute();

    @NotNull
    public T getValue() {
        // The field is read once into a local so that the check and the return see the same value.
        T result = value;
        if (result == null) {
            result = compute();
            if (result == null) {
                throw new IllegalStateException("NotNullLazyValue.compute() returned null: " + getClass().getName());
            }
            value = result;
        }
        return result;
    }
}
