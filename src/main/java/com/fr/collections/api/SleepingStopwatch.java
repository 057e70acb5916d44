package com.fr.collections.api;

public interface SleepingStopwatch {

    /**
     * Returns the current reading of this stopwatch, in microseconds.
     */
    long readMicros();

    /**
     * Sleeps without throwing on interruption.
     */
    void sleepMicrosUninterruptibly(long micros);
}
