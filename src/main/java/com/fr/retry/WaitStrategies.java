/*
 * Wait strategies that ignore the failed attempt; the sleep time is converted to milliseconds
 * once, when the strategy is made.
 */
package com.fr.retry;

import java.util.concurrent.TimeUnit;

/**
 * 常用的等待策略
 */
public final class WaitStrategies {

    /**
     * Created through fixedWait, so not waiting is simply a fixed wait of zero.
     */
    private static final WaitStrategy NO_WAIT = fixedWait(0L, TimeUnit.MILLISECONDS);

    private WaitStrategies() {
    }

    /**
     * @return 不等待，立即重试
     */
    public static WaitStrategy noWait() {
        return NO_WAIT;
    }

    /**
     * 每次重试前等待固定的时间
     *
     * @param sleepTime 等待时间，不能为负
     * @param timeUnit  时间单位
     * @return 等待策略
     */
    public static WaitStrategy fixedWait(long sleepTime, TimeUnit timeUnit) {
        if (sleepTime < 0L) {
            throw new IllegalArgumentException("sleepTime must be >= 0 but is " + sleepTime);
        }
        if (timeUnit == null) {
            throw new IllegalArgumentException("The time unit may not be null");
        }
        // toMillis truncates, so 1500 microseconds gives 1 ms and 999 microseconds gives 0, which
        // means no sleep.
        final long millis = timeUnit.toMillis(sleepTime);
        return new WaitStrategy() {
            @Override
            public long computeSleepTime(Attempt failedAttempt) {
                return millis;
            }
        };
    }
}
