/*
 * Rate limiter whose rate is given in permits per second. acquire returns a double and tryAcquire
 * a success flag, each with optional permit counts and timeouts.
 */
package com.fr.collections.api;

import com.fr.collections.config.RateLimiterConfigure;

import java.util.concurrent.TimeUnit;

public interface FineRateLimiter extends FineCollectionObject {

    double acquire();

    double acquire(int permits);

    boolean tryAcquire();


    boolean tryAcquire(int permits);


    boolean tryAcquire(long timeout, TimeUnit unit);


    boolean tryAcquire(int permits, long timeout, TimeUnit unit);


    void setRate(double permitsPerSecond);


    double getRate();


    void setRate(double permitsPerSecond, SleepingStopwatch stopwatch);


    /**
     * Adds a warmup period to the rate, with a stopwatch supplied for reading time and sleeping.
     */
    void setRate(double permitsPerSecond, double warmupPeriod, SleepingStopwatch stopwatch);


    void configure(RateLimiterConfigure rateLimiterConfigure);
}
