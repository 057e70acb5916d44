/*
 * Payload-free events fired after the scheduler starts and before it is destroyed.
 */
package com.fr.scheduler;

import com.fr.event.Event;
import com.fr.event.Null;

/**
 * quartz scheduler event
 */
public enum SchedulerEvent implements Event<Null> {
    START,
    STOP
}
