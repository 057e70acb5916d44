/*
 * Config given to getTokenLimiter that supplies a stopwatch and a ticket issuer.
 */
package com.fr.collections.api;

public interface FineTokenLimiterConfig extends CollectionObjectConfigure {


    SleepingStopwatch getSleepingStopwatch();


    TicketIssuer getTicketIssuer();

}
