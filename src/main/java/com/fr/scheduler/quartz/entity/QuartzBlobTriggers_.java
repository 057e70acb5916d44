/*
 * Static persistence metamodel for QuartzBlobTriggers, whose static attributes the provider fills
 * in at startup. Criteria queries use them to name the schedule, the trigger name and group, and
 * the byte-array blob type-safely.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(QuartzBlobTriggers.class)
public abstract class QuartzBlobTriggers_ {
	public static volatile SingularAttribute<QuartzBlobTriggers, String> scheduleName;
	public static volatile SingularAttribute<QuartzBlobTriggers, String> triggerGroup;
	public static volatile SingularAttribute<QuartzBlobTriggers, byte[]> blobData;
	public static volatile SingularAttribute<QuartzBlobTriggers, String> triggerName;
}
