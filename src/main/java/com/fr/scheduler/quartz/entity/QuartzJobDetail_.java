/*
 * Static persistence metamodel for QuartzJobDetail, populated by the provider. It gives type-safe
 * handles to the job's schedule, name, group, class name and description, its byte-array jobDate,
 * and four Boolean flags.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(QuartzJobDetail.class)
public abstract class QuartzJobDetail_ {
	public static volatile SingularAttribute<QuartzJobDetail, String> scheduleName;
	public static volatile SingularAttribute<QuartzJobDetail, String> jobName;
	public static volatile SingularAttribute<QuartzJobDetail, String> jobClassName;
	/**
	 * The four flags are Boolean attributes, so criteria predicates on them can be built directly
	 * with isTrue or isFalse.
	 */
	public static volatile SingularAttribute<QuartzJobDetail, Boolean> requestsRecovery;
	public static volatile SingularAttribute<QuartzJobDetail, byte[]> jobDate;
	public static volatile SingularAttribute<QuartzJobDetail, String> description;
	public static volatile SingularAttribute<QuartzJobDetail, Boolean> isDurable;
	public static volatile SingularAttribute<QuartzJobDetail, String> jobGroup;
	public static volatile SingularAttribute<QuartzJobDetail, Boolean> isNonconcurrent;
	public static volatile SingularAttribute<QuartzJobDetail, Boolean> isUpdateData;
}
