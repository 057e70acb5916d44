/*
 * Runtime-retained method marker read by FocusInterceptor, which records a FocusPoint from its id,
 * text and source; source defaults to UNDEFINED.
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
public @interface Focus {

    String id();

    String text();

    Original source() default Original.UNDEFINED;
}
