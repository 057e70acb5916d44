/*
 * Caches compute's result behind the object's monitor, using a flag rather than a null check to
 * mark it cached; drop resets both, so the next getValue recomputes.
 */
package com.fr.value;

import org.jetbrains.annotations.NotNull;

/**
 * 可以清除的延迟计算值：第一次取值时计算并缓存，{@link #drop()}之后下一次取值重新计算。
 * <p>
 * 取值和清除都是同步的，所以同一时刻只会计算一次。
 *
 * @param <T> 值的类型
 */
public abstract class ClearableLazyValue<T> {

    private T value;
    private boolean computed = false;

    /**
     * 计算值
     *
     * @return 计算结果
     */
    @NotNull
    protected abstract T compute();

    public synchronized T getValue() {
        if (!computed) {
            value = compute();
            computed = true;
        }
        return value;
    }

    /**
     * 清除缓存的值，下一次取值时重新计算
     */
    public synchronized void drop() {
        value = null;
        computed = false;
    }
}
