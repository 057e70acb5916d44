/*
 * Static persistence metamodel for QuartzCalendars, filled in by the provider, giving type-safe
 * handles to the schedule name, the calendar name and the calendar stored as bytes.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(QuartzCalendars.class)
public abstract class QuartzCalendars_ {
	public static volatile SingularAttribute<QuartzCalendars, String> scheduleName;
	public static volatile SingularAttribute<QuartzCalendars, byte[]> calendar;
	public static volatile SingularAttribute<QuartzCalendars, String> calendarName;
}
