/*
 * Static persistence metamodel for QuartzSimpropTriggers, populated by the provider, for type-safe
 * criteria queries. It identifies each row by schedule, trigger name and group and exposes a set
 * of generic typed property slots.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

import java.math.BigInteger;

@StaticMetamodel(QuartzSimpropTriggers.class)
public abstract class QuartzSimpropTriggers_ {
	public static volatile SingularAttribute<QuartzSimpropTriggers, String> scheduleName;
	/**
	 * Three String slots, strProp1 to strProp3, sit beside two Integer slots and two Boolean slots
	 * named boolProp1 and boolProp12.
	 */
	public static volatile SingularAttribute<QuartzSimpropTriggers, String> strProp3;
	public static volatile SingularAttribute<QuartzSimpropTriggers, String> strProp2;
	public static volatile SingularAttribute<QuartzSimpropTriggers, String> strProp1;
	public static volatile SingularAttribute<QuartzSimpropTriggers, String> triggerName;
	public static volatile SingularAttribute<QuartzSimpropTriggers, Boolean> boolProp12;
	public static volatile SingularAttribute<QuartzSimpropTriggers, Integer> intProp1;
	public static volatile SingularAttribute<QuartzSimpropTriggers, String> triggerGroup;
	public static volatile SingularAttribute<QuartzSimpropTriggers, Boolean> boolProp1;
	public static volatile SingularAttribute<QuartzSimpropTriggers, Integer> intProp2;
	/**
	 * Both the long and the dec slots are typed BigInteger, so queries on any of these four take
	 * BigInteger values.
	 */
	public static volatile SingularAttribute<QuartzSimpropTriggers, BigInteger> decProp2;
	public static volatile SingularAttribute<QuartzSimpropTriggers, BigInteger> decProp1;
	public static volatile SingularAttribute<QuartzSimpropTriggers, BigInteger> longProp1;
	public static volatile SingularAttribute<QuartzSimpropTriggers, BigInteger> longProp2;
}
