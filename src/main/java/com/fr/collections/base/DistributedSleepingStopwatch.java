/*
 * Replaces the parent's nanoTime clock with wall-clock milliseconds converted to microseconds, and
 * keeps the inherited sleeping unchanged.
 */
package com.fr.collections.base;

import java.util.concurrent.TimeUnit;

public class DistributedSleepingStopwatch extends DefaultSleepingStopwatch {
    @Override
    public long readMicros() {
        return TimeUnit.MICROSECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }
}
