/*
 * Computes the next free ticket as the stopwatch's current reading plus the required wait,
 * ignoring the previous next-free-ticket value.
 */
package com.fr.collections.base;

import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.api.TicketIssuer;

public class DefaultTicketIssuer implements TicketIssuer {
    @Override
    public long getNextFreeTicketMicros(SleepingStopwatch sleepingStopwatch, long nextFreeTicketMicros, long requireWaitMicros) {
        return sleepingStopwatch.readMicros() + requireWaitMicros;
    }
}
