/*
 * Marks a proxy method whose result gets wrapped; type picks single or per-element wrapping, and
 * returnClass picks the unit, with Object meaning the inner method's return type.
 */
package com.fr.compatible.invocation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Inherited
public @interface ReturnType {
    boolean needConverted();

    CompoundType type() default CompoundType.SIMPLE;

    Class returnClass() default Object.class;
}
