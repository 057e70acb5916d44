/*
 * Each attempt's outcome, a value or any Throwable, is wrapped in a ResultAttempt or
 * ExceptionAttempt. The wrapper carries its 1-based number and the milliseconds since call began,
 * and that object is what the listeners, the rejection predicate, the stop strategy and the wait
 * strategy all receive. The strategies are fixed at construction, so one instance can run many
 * calls, and each call keeps its own counter and start time.
 */
package com.fr.retry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * 按策略重复执行一个任务，直到结果被接受或者停止策略要求停止。由{@link RetryerBuilder}创建。
 * <p>
 * 每次尝试之后先通知所有{@link RetryListener}，然后判断是否需要重试：
 * 不需要重试时返回结果（或把任务的异常包装成{@link ExecutionException}抛出）；
 * 需要重试但停止策略要求停止时抛出{@link RetryException}；否则按等待策略等待后再次尝试。
 *
 * @param <V> 任务结果的类型
 */
public class Retryer<V> {

    private final AttemptTimeLimiter<V> attemptTimeLimiter;
    private final StopStrategy stopStrategy;
    private final WaitStrategy waitStrategy;
    private final BlockStrategy blockStrategy;
    private final Predicate<Attempt<V>> rejectionPredicate;
    private final List<RetryListener> listeners;

    Retryer(AttemptTimeLimiter<V> attemptTimeLimiter,
            StopStrategy stopStrategy,
            WaitStrategy waitStrategy,
            BlockStrategy blockStrategy,
            Predicate<Attempt<V>> rejectionPredicate,
            List<RetryListener> listeners) {
        this.attemptTimeLimiter = attemptTimeLimiter;
        this.stopStrategy = stopStrategy;
        this.waitStrategy = waitStrategy;
        this.blockStrategy = blockStrategy;
        this.rejectionPredicate = rejectionPredicate;
        // The list is copied, so listeners added to the passed list afterwards do not reach this
        // retryer.
        this.listeners = new ArrayList<RetryListener>(listeners);
    }

    /**
     * 执行任务，必要时重试
     *
     * @param callable 任务
     * @return 被接受的结果
     * @throws ExecutionException 任务抛出了不需要重试的异常
     * @throws RetryException     重试停止时仍然没有可接受的结果
     */
    public V call(Callable<V> callable) throws ExecutionException, RetryException {
        // Taken once per call, so every attempt's delay counts from the first attempt; nanoTime is
        // monotonic and does not move with wall-clock changes.
        long startTime = System.nanoTime();
        for (long attemptNumber = 1; ; attemptNumber++) {
            Attempt<V> attempt;
            try {
                V result = attemptTimeLimiter.call(callable);
                attempt = new ResultAttempt<V>(result, attemptNumber, elapsedMillis(startTime));
            } catch (Throwable t) {
                // Any Throwable, Errors included, becomes an attempt, so the predicates decide
                // whether it is retried.
                attempt = new ExceptionAttempt<V>(t, attemptNumber, elapsedMillis(startTime));
            }

            for (RetryListener listener : listeners) {
                listener.onRetry(attempt);
            }

            // True from the predicate means retry. For an accepted exception attempt, get throws
            // the ExecutionException that wraps the task's throwable, which is how a failure that
            // is not retried leaves call.
            if (!rejectionPredicate.apply(attempt)) {
                return attempt.get();
            }
            // Checked only after rejection, so a stop strategy never discards an accepted result;
            // with stopAfterAttempt(3), the third rejected attempt throws here.
            if (stopStrategy.shouldStop(attempt)) {
                throw new RetryException(attemptNumber, attempt);
            }
            long sleepTime = waitStrategy.computeSleepTime(attempt);
            try {
                blockStrategy.block(sleepTime);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the interrupted sleep cleared so the caller can
                // still see it, then gives up with the last attempt.
                Thread.currentThread().interrupt();
                throw new RetryException(attemptNumber, attempt);
            }
        }
    }

    private static long elapsedMillis(long startNanos) {
        // Integer division truncates, so 1,999,999 ns counts as 1 ms.
        return (System.nanoTime() - startNanos) / 1000000L;
    }

    /**
     * An attempt that returned normally; its result may be null.
     */
    private static final class ResultAttempt<R> implements Attempt<R> {
        private final R result;
        private final long attemptNumber;
        private final long delaySinceFirstAttempt;

        private ResultAttempt(R result, long attemptNumber, long delaySinceFirstAttempt) {
            this.result = result;
            this.attemptNumber = attemptNumber;
            this.delaySinceFirstAttempt = delaySinceFirstAttempt;
        }

        @Override
        public R get() throws ExecutionException {
            return result;
        }

        @Override
        public boolean hasResult() {
            return true;
        }

        @Override
        public boolean hasException() {
            return false;
        }

        @Override
        public R getResult() throws IllegalStateException {
            return result;
        }

        @Override
        public Throwable getExceptionCause() throws IllegalStateException {
            throw new IllegalStateException("The attempt resulted in a result, not in an exception");
        }

        @Override
        public long getAttemptNumber() {
            return attemptNumber;
        }

        @Override
        public long getDelaySinceFirstAttempt() {
            return delaySinceFirstAttempt;
        }
    }

    private static final class ExceptionAttempt<R> implements Attempt<R> {
        private final ExecutionException e;
        private final long attemptNumber;
        private final long delaySinceFirstAttempt;

        private ExceptionAttempt(Throwable cause, long attemptNumber, long delaySinceFirstAttempt) {
            // The cause is wrapped once here, so every get call rethrows the same
            // ExecutionException object.
            this.e = new ExecutionException(cause);
            this.attemptNumber = attemptNumber;
            this.delaySinceFirstAttempt = delaySinceFirstAttempt;
        }

        @Override
        public R get() throws ExecutionException {
            throw e;
        }

        @Override
        public boolean hasResult() {
            return false;
        }

        @Override
        public boolean hasException() {
            return true;
        }

        @Override
        public R getResult() throws IllegalStateException {
            throw new IllegalStateException("The attempt resulted in an exception, not in a result");
        }

        @Override
        public Throwable getExceptionCause() throws IllegalStateException {
            return e.getCause();
        }

        @Override
        public long getAttemptNumber() {
            return attemptNumber;
        }

        @Override
        public long getDelaySinceFirstAttempt() {
            return delaySinceFirstAttempt;
        }
    }
}
