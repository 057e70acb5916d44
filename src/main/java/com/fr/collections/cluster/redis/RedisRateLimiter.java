/*
 * Rate limiter whose state sits in a Redis hash under getName() and is changed only by server-side
 * scripts, so clients using the same name share it. setRate must come first: it keeps the
 * stopwatch used to read time and to sleep, and writes the stable interval and burst settings.
 * acquire reserves through a script that returns the moment the permits become available, then
 * sleeps until then. tryAcquire also passes a timeout, so the script can refuse with -1 instead of
 * reserving.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineRateLimiter;
import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.base.DefaultSleepingStopwatch;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.config.RateLimiterConfigure;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class RedisRateLimiter extends RedisObject implements FineRateLimiter {

    /**
     * Local clock for reading microseconds and sleeping. It is set only by setRate, and reserve
     * rejects calls made before that.
     */
    private SleepingStopwatch stopwatch;

    public RedisRateLimiter(String name, StoreCollectionsClient storeCollectionsClient, FineStorePool storePool) {
        super(name, storeCollectionsClient, storePool);
    }

    @Override
    public double acquire() {
        return acquire(1);
    }

    @Override
    public double acquire(int permits) {
        long microsToWait = reserve(permits);
        stopwatch.sleepMicrosUninterruptibly(microsToWait);
        // Reports the wait in seconds; for example, 500000 micros gives 0.5.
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
        // A negative timeout is clamped to 0 before it is sent to the script.
        long timeoutMicros = Math.max(unit.toMicros(timeout), 0);
        checkPermits(permits);
        long microsToWait;
        long nowMicros = stopwatch.readMicros();
        Object result = eval(encodeString(getScriptById("rateLimiterTryReserve")), Arrays.asList(encodeString(getName())), Arrays.asList(encodeLongParameter(nowMicros), encodeIntParameter(permits), encodeLongParameter(timeoutMicros)));
        long reserveResult = LONG_CONVERTOR.convert(result);

        // -1 from the script means no reservation was made, so nothing is slept.
        if (reserveResult == -1) {
            return false;
        }
        // The reply is the moment the permits become available. With now at 1000000 and a reply of
        // 1200000, the call sleeps 200000 micros; a moment already past gives 0.
        microsToWait = Math.max(reserveResult - nowMicros, 0);
        stopwatch.sleepMicrosUninterruptibly(microsToWait);
        return true;
    }

    @Override
    public void setRate(double permitsPerSecond) {
        setRate(permitsPerSecond, new DefaultSleepingStopwatch());
    }

    @Override
    public double getRate() {
        String stableIntervalMicros = hget(name, "stableIntervalMicros");
        if (StringUtils.isNotEmpty(stableIntervalMicros)) {
            // Inverts the stored interval; for example, 200000 micros gives 1000000 / 200000 = 5
            // permits per second.
            return TimeUnit.SECONDS.toMicros(1L) / Double.parseDouble(stableIntervalMicros);
        }
        // Returns 0 when no rate has been stored under the key.
        return 0.0D;
    }

    @Override
    public void setRate(double permitsPerSecond, SleepingStopwatch stopwatch) {
        setRate(permitsPerSecond, 0.0D, stopwatch);
    }

    @Override
    public void setRate(double permitsPerSecond, double burstFactor, SleepingStopwatch stopwatch) {
        // NaN fails both parts of the check, so it is rejected together with zero and negative
        // rates.
        checkArgument(permitsPerSecond > 0.0D && !Double.isNaN(permitsPerSecond), "rate must be positive");
        this.stopwatch = stopwatch;

        // Microseconds between permits; for example, 5 per second gives 200000.
        double stableIntervalMicros = TimeUnit.SECONDS.toMicros(1L) / permitsPerSecond;
        long nowMicros = stopwatch.readMicros();

        // Defaults to 1.0. A positive burstFactor replaces it with burstFactor * permitsPerSecond,
        // so 2 at 5 per second gives 10.
        double maxBurstSeconds = 1.0D;

        if (burstFactor > 0.0) {
            maxBurstSeconds = burstFactor * permitsPerSecond;
        }

        doSetRate(stableIntervalMicros, maxBurstSeconds, permitsPerSecond, nowMicros);
    }


    /**
     * synchronized orders setRate calls on this instance only. Script arguments are now, interval,
     * burst and rate, in that order.
     */
    private synchronized void doSetRate(double stableIntervalMicros, double maxBurstSeconds, double permitsPerSecond, long nowMicros) {
        String script = getScriptById("rateLimiterSetRate");
        eval(encodeString(script), Arrays.asList(encodeString(getName())), Arrays.asList(encodeLongParameter(nowMicros), encodeDoubleParameter(stableIntervalMicros), encodeDoubleParameter(maxBurstSeconds), encodeDoubleParameter(permitsPerSecond)));
    }

    public SleepingStopwatch getStopwatch() {
        return this.stopwatch;
    }

    @Override
    public void configure(RateLimiterConfigure configure) {

    }


    private static void checkPermits(double permits) {
        if (permits <= 0.0D) {
            throw new IllegalArgumentException(StringUtils.messageFormat("Requested permits ({}) must be positive", permits));
        }
    }

    final long reserveAndGetWaitLength(int permits, long nowMicros) {
        long momentAvailable = reserveEarliestAvailable(permits, nowMicros);
        // Turns the reserved moment into a wait that is never negative.
        return Math.max(momentAvailable - nowMicros, 0);
    }


    final long reserveEarliestAvailable(int permits, long nowMicros) {
        FineLoggerFactory.getLogger().debug(getScriptById("rateLimiterReserve") + StringUtils.messageFormat("\n key:{},para: {}", getName(), Arrays.asList(nowMicros, permits)));
        // Permits are sent as a double, although the count itself is an int.
        Object result = eval(encodeString(getScriptById("rateLimiterReserve")), Arrays.asList(encodeString(getName())), Arrays.asList(encodeLongParameter(nowMicros), encodeDoubleParameter(permits)));
        return LONG_CONVERTOR.convert(result);
    }


    final long reserve(int permits) {
        checkPermits(permits);
        // Throws before any script runs if setRate has not supplied a stopwatch.
        checkInit();
        return reserveAndGetWaitLength(permits, stopwatch.readMicros());
    }

    public void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    private void checkInit() {
        if (stopwatch == null) {
            throw new RuntimeException("not init RateLimiter");
        }
    }
}
