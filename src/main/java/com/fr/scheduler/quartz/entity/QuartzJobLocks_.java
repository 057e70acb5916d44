/*
 * Static persistence metamodel for QuartzJobLocks, populated by the provider, exposing the
 * schedule name and lock name as type-safe String attributes.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(QuartzJobLocks.class)
public abstract class QuartzJobLocks_ {
	public static volatile SingularAttribute<QuartzJobLocks, String> scheduleName;
	public static volatile SingularAttribute<QuartzJobLocks, String> lockName;
}
