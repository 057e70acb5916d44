/*
 * Caches the computed value in an atomic reference without locking; concurrent first reads may
 * each call compute, and drop empties the reference so the next read computes again.
 */
package com.fr.value;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 不加锁的可清除延迟计算值：读取时不阻塞，并发首次取值时可能计算多次，只有第一次写入的结果会被保存。
 * 适合计算较慢、但偶尔重复计算无害的值。
 *
 * @param <T> 值的类型
 */
public abstract class AtomicClearableLazyValue<T> extends ClearableLazyValue<T> {

    private final AtomicReference<Holder<T>> ref = new AtomicReference<Holder<T>>();

    @Override
    public T getValue() {
        Holder<T> holder = ref.get();
        if (holder == null) {
            Holder<T> computed = new Holder<T>(compute());
            // Only the first holder stored wins; a thread that loses the race throws away its own
            // result and returns the winner's.
            if (ref.compareAndSet(null, computed)) {
                holder = computed;
            } else {
                holder = ref.get();
                if (holder == null) {
                    // 在比较和读取之间被清除了，使用本次的计算结果
                    holder = computed;
                }
            }
        }
        return holder.value;
    }

    @Override
    public void drop() {
        ref.set(null);
    }

    private static final class Holder<T> {
        private final T value;

        private Holder(T value) {
            this.value = value;
        }
    }
}
