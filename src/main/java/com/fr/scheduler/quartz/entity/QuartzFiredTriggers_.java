/*
 * Static persistence metamodel for QuartzFiredTriggers, populated by the provider. It exposes
 * type-safe handles for the schedule, instance, trigger and job names and groups, the entry ID,
 * state and priority, and the recovery and non-concurrency flags.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

import java.math.BigInteger;

@StaticMetamodel(QuartzFiredTriggers.class)
public abstract class QuartzFiredTriggers_ {
	public static volatile SingularAttribute<QuartzFiredTriggers, String> scheduleName;
	public static volatile SingularAttribute<QuartzFiredTriggers, String> jobName;
	/**
	 * Fire and schedule times are mapped as BigInteger rather than long, so criteria comparisons
	 * on them take BigInteger arguments.
	 */
	public static volatile SingularAttribute<QuartzFiredTriggers, BigInteger> scheduleTime;
	public static volatile SingularAttribute<QuartzFiredTriggers, String> instanceName;
	public static volatile SingularAttribute<QuartzFiredTriggers, String> triggerName;
	public static volatile SingularAttribute<QuartzFiredTriggers, Boolean> requestsRecovery;
	public static volatile SingularAttribute<QuartzFiredTriggers, String> jobGroup;
	public static volatile SingularAttribute<QuartzFiredTriggers, Integer> priority;
	public static volatile SingularAttribute<QuartzFiredTriggers, Boolean> isNonconcurrent;
	public static volatile SingularAttribute<QuartzFiredTriggers, String> entryID;
	public static volatile SingularAttribute<QuartzFiredTriggers, BigInteger> firedTime;
	public static volatile SingularAttribute<QuartzFiredTriggers, String> triggerGroup;
	public static volatile SingularAttribute<QuartzFiredTriggers, String> state;
}
