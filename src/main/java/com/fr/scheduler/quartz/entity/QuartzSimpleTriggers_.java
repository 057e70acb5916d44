/*
 * Static persistence metamodel for QuartzSimpleTriggers, populated by the provider, with String
 * handles for the schedule, trigger name and trigger group.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

import java.math.BigInteger;

@StaticMetamodel(QuartzSimpleTriggers.class)
public abstract class QuartzSimpleTriggers_ {
	public static volatile SingularAttribute<QuartzSimpleTriggers, String> scheduleName;
	public static volatile SingularAttribute<QuartzSimpleTriggers, String> triggerGroup;
	public static volatile SingularAttribute<QuartzSimpleTriggers, String> triggerName;
	/**
	 * Repeat interval, repeat count and the triggered counter are BigInteger, so criteria
	 * comparisons on them work with BigInteger values.
	 */
	public static volatile SingularAttribute<QuartzSimpleTriggers, BigInteger> repeatInterval;
	public static volatile SingularAttribute<QuartzSimpleTriggers, BigInteger> repeatTriggered;
	public static volatile SingularAttribute<QuartzSimpleTriggers, BigInteger> repeatCount;
}
