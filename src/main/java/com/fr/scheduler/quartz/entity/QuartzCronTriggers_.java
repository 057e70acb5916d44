/*
 * Static persistence metamodel for QuartzCronTriggers, filled in by the provider. Criteria queries
 * use it to refer type-safely to the schedule, trigger name and group, cron expression and time
 * zone identifier, all typed as String.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(QuartzCronTriggers.class)
public abstract class QuartzCronTriggers_ {
	public static volatile SingularAttribute<QuartzCronTriggers, String> scheduleName;
	public static volatile SingularAttribute<QuartzCronTriggers, String> cronExpression;
	public static volatile SingularAttribute<QuartzCronTriggers, String> triggerGroup;
	public static volatile SingularAttribute<QuartzCronTriggers, String> triggerName;
	public static volatile SingularAttribute<QuartzCronTriggers, String> timeZoneID;
}
