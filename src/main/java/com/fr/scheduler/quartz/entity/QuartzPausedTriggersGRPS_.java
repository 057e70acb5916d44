/*
 * Static persistence metamodel for QuartzPausedTriggersGRPS, populated by the provider, giving
 * criteria queries type-safe String handles for the schedule name and trigger group.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(QuartzPausedTriggersGRPS.class)
public abstract class QuartzPausedTriggersGRPS_ {
	public static volatile SingularAttribute<QuartzPausedTriggersGRPS, String> scheduleName;
	public static volatile SingularAttribute<QuartzPausedTriggersGRPS, String> triggerGroup;
}
