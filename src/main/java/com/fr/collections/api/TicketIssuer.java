/*
 * Given a stopwatch and the stored and maximum permit counts, returns a long named as next free
 * ticket microseconds.
 */
package com.fr.collections.api;

public interface TicketIssuer {

    long getNextFreeTicketMicros(SleepingStopwatch sleepingStopwatch, long storedPermits, long maxPermits);
}
