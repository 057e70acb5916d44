/*
 * Static persistence metamodel for QuartzScheduleState, populated by the provider, for type-safe
 * criteria queries. It exposes the schedule and instance names as String attributes and the
 * check-in interval and last check-in time as BigInteger attributes.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

import java.math.BigInteger;

@StaticMetamodel(QuartzScheduleState.class)
public abstract class QuartzScheduleState_ {
	public static volatile SingularAttribute<QuartzScheduleState, String> scheduleName;
	public static volatile SingularAttribute<QuartzScheduleState, BigInteger> checkinInterval;
	public static volatile SingularAttribute<QuartzScheduleState, BigInteger> lastCheckinTime;
	public static volatile SingularAttribute<QuartzScheduleState, String> instanceName;
}
