/*
 * Provides a microsecond clock based on System.nanoTime and a sleep that keeps waiting through
 * interrupts. A flag can turn sleeping off.
 */
package com.fr.collections.base;

import com.fr.collections.api.SleepingStopwatch;

import java.util.concurrent.TimeUnit;

public class DefaultSleepingStopwatch implements SleepingStopwatch {

    /**
     * When true, sleepMicrosUninterruptibly returns at once, while readMicros still follows real
     * time.
     */
    private boolean fakeSleep = false;

    @Override
    public long readMicros() {
        // nanoTime has no fixed origin, so readings only make sense as differences taken within
        // one JVM.
        return TimeUnit.MICROSECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    public boolean isFakeSleep() {
        return fakeSleep;
    }

    public void setFakeSleep(boolean fakeSleep) {
        this.fakeSleep = fakeSleep;
    }

    @Override
    public void sleepMicrosUninterruptibly(long micros) {
        if (micros > 0 && !fakeSleep) {
            sleepUninterruptibly(micros, TimeUnit.MICROSECONDS);
        }
    }

    /**
     * The deadline is fixed once, and after each interrupt the remaining time is recomputed from
     * it, so the total wait stays near the request; the interrupt flag is set again on the way
     * out.
     */
    public static void sleepUninterruptibly(long sleepFor, TimeUnit unit) {
        boolean interrupted = false;
        try {
            long remainingNanos = unit.toNanos(sleepFor);
            long end = System.nanoTime() + remainingNanos;
            while (true) {
                try {
                    // TimeUnit.sleep() treats negative timeouts just like zero.
                    TimeUnit.NANOSECONDS.sleep(remainingNanos);
                    return;
                } catch (InterruptedException e) {
                    interrupted = true;
                    remainingNanos = end - System.nanoTime();
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
