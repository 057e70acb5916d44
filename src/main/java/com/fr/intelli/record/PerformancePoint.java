/*
 * Runtime-retained method marker read by PerformancePointInterceptor; an empty id skips recording
 * unless the target implements PerformancePointRecord, and source defaults to UNDEFINED.
 */
package com.fr.intelli.record;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Inherited
public @interface PerformancePoint {

    String id() default "";

    Original source() default Original.UNDEFINED;
}
