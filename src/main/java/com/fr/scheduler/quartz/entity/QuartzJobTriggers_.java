/*
 * Static persistence metamodel for QuartzJobTriggers, filled in by the provider. Criteria queries
 * use it to refer type-safely to a trigger's identity, its job, state, type, calendar and timing.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

import java.math.BigInteger;

@StaticMetamodel(QuartzJobTriggers.class)
public abstract class QuartzJobTriggers_ {
	public static volatile SingularAttribute<QuartzJobTriggers, String> scheduleName;
	public static volatile SingularAttribute<QuartzJobTriggers, String> jobName;
	/**
	 * The four time attributes (previous fire, next fire, start and end) are BigInteger, so
	 * criteria comparisons on them need BigInteger values.
	 */
	public static volatile SingularAttribute<QuartzJobTriggers, BigInteger> prevFireTime;
	public static volatile SingularAttribute<QuartzJobTriggers, String> triggerState;
	/**
	 * jobData is the single byte-array attribute; every other attribute is a String, Integer or
	 * BigInteger.
	 */
	public static volatile SingularAttribute<QuartzJobTriggers, byte[]> jobData;
	public static volatile SingularAttribute<QuartzJobTriggers, String> triggerName;
	public static volatile SingularAttribute<QuartzJobTriggers, BigInteger> nextFireTime;
	public static volatile SingularAttribute<QuartzJobTriggers, String> description;
	public static volatile SingularAttribute<QuartzJobTriggers, String> jobGroup;
	public static volatile SingularAttribute<QuartzJobTriggers, String> appointId;
	/**
	 * priority and misfireInstr are the only two Integer attributes.
	 */
	public static volatile SingularAttribute<QuartzJobTriggers, Integer> priority;
	public static volatile SingularAttribute<QuartzJobTriggers, String> calendarName;
	public static volatile SingularAttribute<QuartzJobTriggers, String> triggerGroup;
	public static volatile SingularAttribute<QuartzJobTriggers, Integer> misfireInstr;
	public static volatile SingularAttribute<QuartzJobTriggers, BigInteger> startTime;
	public static volatile SingularAttribute<QuartzJobTriggers, String> triggerType;
	public static volatile SingularAttribute<QuartzJobTriggers, BigInteger> endTime;
}
