/*
 * Keeps the bucket as plain fields guarded by this object's monitor. resync turns the time since
 * nextFreeTicketMicros into stored permits, and reserveEarliestAvailable spends stored permits
 * first and pushes nextFreeTicketMicros forward for the rest. acquire and tryAcquire reserve under
 * the lock and then sleep outside it, so other threads can reserve while one waits. setRate must
 * run before any acquire, because it installs the stopwatch that checkInit requires.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineRateLimiter;
import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.base.DefaultSleepingStopwatch;
import com.fr.collections.config.RateLimiterConfigure;
import com.fr.stable.StringUtils;

import java.util.concurrent.TimeUnit;

/**
 * 单机 {@link FineRateLimiter} 实现
 * A token bucket filled at a stable rate, holding at most one burst of permits (one second's worth
 * by default). A request may take permits in advance; the following request then waits for them.
 */
public class StandaloneRateLimiter implements FineRateLimiter, StandaloneObject {

    private final String name;

    /**
     * null until setRate; each setRate call may replace it.
     */
    private SleepingStopwatch stopwatch;

    /**
     * 两个令牌之间的间隔，微秒
     */
    private double stableIntervalMicros;

    /**
     * Permits saved during idle time; resync never raises them above maxPermits.
     */
    private double storedPermits;

    /**
     * Cap on storedPermits; equals the rate (one second of permits) when no burst factor is given.
     */
    private double maxPermits;

    /**
     * 下一个请求可以不等待的时刻，微秒
     */
    private long nextFreeTicketMicros;

    public StandaloneRateLimiter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public double acquire() {
        return acquire(1);
    }

    @Override
    public double acquire(int permits) {
        long microsToWait = reserve(permits);
        stopwatch.sleepMicrosUninterruptibly(microsToWait);
        // Seconds slept, e.g. 250 000 µs gives 0.25.
        return 1.0 * microsToWait / TimeUnit.SECONDS.toMicros(1L);
    }

    @Override
    public boolean tryAcquire() {
        return tryAcquire(1, 0, TimeUnit.MICROSECONDS);
    }

    @Override
    public boolean tryAcquire(int permits) {
        return tryAcquire(permits, 0, TimeUnit.MICROSECONDS);
    }

    @Override
    public boolean tryAcquire(long timeout, TimeUnit unit) {
        return tryAcquire(1, timeout, unit);
    }

    @Override
    public boolean tryAcquire(int permits, long timeout, TimeUnit unit) {
        // A negative timeout counts as 0, so the call succeeds only when no wait is needed.
        long timeoutMicros = Math.max(unit.toMicros(timeout), 0);
        checkPermits(permits);
        checkInit();
        long microsToWait;
        synchronized (this) {
            long nowMicros = stopwatch.readMicros();
            // 在超时时间内拿不到令牌时不预定
            if (nextFreeTicketMicros - timeoutMicros > nowMicros) {
                return false;
            }
            // Reserves even when the wait is up to timeoutMicros long; the sleep then happens
            // after the lock is released.
            microsToWait = reserveAndGetWaitLength(permits, nowMicros);
        }
        stopwatch.sleepMicrosUninterruptibly(microsToWait);
        return true;
    }

    @Override
    public void setRate(double permitsPerSecond) {
        setRate(permitsPerSecond, new DefaultSleepingStopwatch());
    }

    @Override
    public synchronized double getRate() {
        // Gives 0 before the first setRate, while the interval is still 0.
        if (stableIntervalMicros <= 0) {
            return 0.0D;
        }
        return TimeUnit.SECONDS.toMicros(1L) / stableIntervalMicros;
    }

    @Override
    public void setRate(double permitsPerSecond, SleepingStopwatch stopwatch) {
        setRate(permitsPerSecond, 0.0D, stopwatch);
    }

    /**
     * @param burstFactor 大于0时，最多存下 burstFactor × 速率 秒的令牌，否则存下1秒的令牌
     */
    @Override
    public synchronized void setRate(double permitsPerSecond, double burstFactor, SleepingStopwatch stopwatch) {
        // Rejects zero, negative and NaN rates.
        if (!(permitsPerSecond > 0.0D) || Double.isNaN(permitsPerSecond)) {
            throw new IllegalArgumentException("rate must be positive");
        }
        this.stopwatch = stopwatch;
        long nowMicros = stopwatch.readMicros();
        // Resync runs with the old interval first, so permits earned at the old rate are credited
        // before it changes; on the first call the interval is 0 and this only moves
        // nextFreeTicketMicros to now.
        resync(nowMicros);
        // e.g. rate 5 with burstFactor 2 gives maxBurstSeconds 10 and maxPermits 50; with no
        // factor, rate 5 gives maxPermits 5.
        double maxBurstSeconds = burstFactor > 0.0D ? burstFactor * permitsPerSecond : 1.0D;
        this.stableIntervalMicros = TimeUnit.SECONDS.toMicros(1L) / permitsPerSecond;
        double oldMaxPermits = this.maxPermits;
        this.maxPermits = maxBurstSeconds * permitsPerSecond;
        // 按新旧容量的比例保留已存的令牌
        this.storedPermits = oldMaxPermits == 0.0D ? 0.0D : storedPermits * maxPermits / oldMaxPermits;
    }

    @Override
    public void configure(RateLimiterConfigure rateLimiterConfigure) {
        // 单机限流没有额外的配置
    }

    private long reserve(int permits) {
        checkPermits(permits);
        checkInit();
        synchronized (this) {
            return reserveAndGetWaitLength(permits, stopwatch.readMicros());
        }
    }

    private long reserveAndGetWaitLength(int permits, long nowMicros) {
        long momentAvailable = reserveEarliestAvailable(permits, nowMicros);
        // A request waits only for debt left by earlier requests, never for its own permits.
        return Math.max(momentAvailable - nowMicros, 0);
    }

    private long reserveEarliestAvailable(int requiredPermits, long nowMicros) {
        resync(nowMicros);
        // Returns the moment before this request's cost is added, so its fresh permits become the
        // next caller's wait: at 2 permits/s with nothing stored, acquire(3) returns at once and
        // moves nextFreeTicketMicros 1 500 000 µs ahead.
        long returnValue = nextFreeTicketMicros;
        double storedPermitsToSpend = Math.min(requiredPermits, this.storedPermits);
        double freshPermits = requiredPermits - storedPermitsToSpend;
        long waitMicros = (long) (freshPermits * stableIntervalMicros);
        // Saturated so a huge request cannot wrap the time around to a negative value.
        this.nextFreeTicketMicros = saturatedAdd(nextFreeTicketMicros, waitMicros);
        this.storedPermits -= storedPermitsToSpend;
        return returnValue;
    }

    private void resync(long nowMicros) {
        if (nowMicros > nextFreeTicketMicros) {
            if (stableIntervalMicros > 0) {
                // e.g. 1 s idle at an interval of 500 000 µs adds 2 permits, capped at maxPermits.
                double newPermits = (nowMicros - nextFreeTicketMicros) / stableIntervalMicros;
                storedPermits = Math.min(maxPermits, storedPermits + newPermits);
            }
            // Moving the mark to now keeps the same idle time from being credited twice.
            nextFreeTicketMicros = nowMicros;
        }
    }

    private static long saturatedAdd(long a, long b) {
        long naiveSum = a + b;
        // Overflow is only possible when both operands share a sign and the sum's sign differs
        // from it.
        if ((a ^ b) < 0 | (a ^ naiveSum) >= 0) {
            return naiveSum;
        }
        // Upward overflow gives Long.MAX_VALUE; for downward overflow the +1 wraps it to
        // Long.MIN_VALUE.
        return Long.MAX_VALUE + ((naiveSum >>> (Long.SIZE - 1)) ^ 1);
    }

    /**
     * Takes a double, so the int count is widened; zero and negative counts are rejected.
     */
    private static void checkPermits(double permits) {
        if (permits <= 0.0D) {
            throw new IllegalArgumentException(StringUtils.messageFormat("Requested permits ({}) must be positive", permits));
        }
    }

    private void checkInit() {
        if (stopwatch == null) {
            throw new RuntimeException("not init RateLimiter " + name);
        }
    }
}
