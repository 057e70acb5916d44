package com.fr.web.core;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 线程安全的访问计数: 当前进行中的数量和累计数量
 */
public class Counter {

    private final AtomicLong current = new AtomicLong();
    private final AtomicLong total = new AtomicLong();

    /**
     * 开始一次访问
     *
     * @return 当前进行中的数量
     */
    public long increase() {
        total.incrementAndGet();
        return current.incrementAndGet();
    }

    /**
     * 结束一次访问
     *
     * @return 当前进行中的数量
     */
    public long decrease() {
        return current.decrementAndGet();
    }

    /**
     * 当前进行中的数量
     */
    public long getCurrent() {
        return current.get();
    }

    /**
     * 累计的访问数量
     */
    public long getTotal() {
        return total.get();
    }

    /**
     * 清零
     */
    public void reset() {
        current.set(0);
        total.set(0);
    }
}
