/*
 * Collects retry conditions, listeners and at most one stop and one wait strategy, then build
 * turns them into a Retryer whose rejection predicate ORs the conditions in the order they were
 * added. Unset strategies fall back to never stopping and not waiting. Attempts run on the calling
 * thread with no time limit, and waits use Thread.sleep. One builder may build several retryers,
 * each fixed to the conditions present when it was built.
 */
package com.fr.retry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * {@link Retryer}的构造器。
 * <p>
 * 没有设置任何重试条件时不会重试；没有设置停止策略时一直重试；没有设置等待策略时不等待。
 *
 * @param <V> 任务结果的类型
 */
public class RetryerBuilder<V> {

    private StopStrategy stopStrategy;
    private WaitStrategy waitStrategy;
    /**
     * While this list is empty the combined predicate returns false, so the first outcome is
     * always accepted.
     */
    private final List<Predicate<Attempt<V>>> rejectionPredicates = new ArrayList<Predicate<Attempt<V>>>();
    private final List<RetryListener> listeners = new ArrayList<RetryListener>();

    private RetryerBuilder() {
    }

    public static <V> RetryerBuilder<V> newBuilder() {
        return new RetryerBuilder<V>();
    }

    /**
     * 添加一个监听器，每次尝试之后都会被通知
     */
    public RetryerBuilder<V> withRetryListener(RetryListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener may not be null");
        }
        listeners.add(listener);
        return this;
    }

    /**
     * 任务抛出指定类型（包括子类）的异常时重试
     */
    public RetryerBuilder<V> retryIfExceptionOfType(final Class<? extends Throwable> exceptionClass) {
        if (exceptionClass == null) {
            throw new IllegalArgumentException("exceptionClass may not be null");
        }
        rejectionPredicates.add(new Predicate<Attempt<V>>() {
            @Override
            public boolean apply(Attempt<V> attempt) {
                // hasException is checked first because getExceptionCause throws on a result
                // attempt; isAssignableFrom also matches subclasses, so registering IOException
                // retries a FileNotFoundException.
                return attempt.hasException() && exceptionClass.isAssignableFrom(attempt.getExceptionCause().getClass());
            }
        });
        return this;
    }

    public RetryerBuilder<V> withStopStrategy(StopStrategy stopStrategy) {
        if (stopStrategy == null) {
            throw new IllegalArgumentException("stopStrategy may not be null");
        }
        // Can be set only once: a second call fails instead of replacing the first strategy.
        if (this.stopStrategy != null) {
            throw new IllegalStateException("a stop strategy has already been set");
        }
        this.stopStrategy = stopStrategy;
        return this;
    }

    public RetryerBuilder<V> withWaitStrategy(WaitStrategy waitStrategy) {
        if (waitStrategy == null) {
            throw new IllegalArgumentException("waitStrategy may not be null");
        }
        if (this.waitStrategy != null) {
            throw new IllegalStateException("a wait strategy has already been set");
        }
        this.waitStrategy = waitStrategy;
        return this;
    }

    public Retryer<V> build() {
        StopStrategy stop = stopStrategy == null ? StopStrategies.neverStop() : stopStrategy;
        WaitStrategy wait = waitStrategy == null ? WaitStrategies.noWait() : waitStrategy;
        // A snapshot, so conditions added to the builder after build do not change this retryer.
        final List<Predicate<Attempt<V>>> predicates = new ArrayList<Predicate<Attempt<V>>>(rejectionPredicates);
        Predicate<Attempt<V>> rejection = new Predicate<Attempt<V>>() {
            @Override
            public boolean apply(Attempt<V> attempt) {
                for (Predicate<Attempt<V>> predicate : predicates) {
                    if (predicate.apply(attempt)) {
                        return true;
                    }
                }
                return false;
            }
        };
        AttemptTimeLimiter<V> noLimit = new AttemptTimeLimiter<V>() {
            @Override
            public V call(Callable<V> callable) throws Exception {
                return callable.call();
            }
        };
        BlockStrategy threadSleep = new BlockStrategy() {
            @Override
            public void block(long sleepTime) throws InterruptedException {
                // A wait of zero, as from noWait, returns at once without calling Thread.sleep.
                if (sleepTime > 0) {
                    Thread.sleep(sleepTime);
                }
            }
        };
        // listeners is passed as is; Retryer copies it, so later withRetryListener calls do not
        // reach this retryer.
        return new Retryer<V>(noLimit, stop, wait, threadSleep, rejection, listeners);
    }
}
