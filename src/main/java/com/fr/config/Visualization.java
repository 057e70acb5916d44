/*
 * Runtime-visible annotation for types, giving a required category and a priority that defaults to
 * 0.
 */
package com.fr.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Visualization {
    String category();

    /**
     * 优先级 默认0
     *
     * @return priority
     */
    int priority() default 0;
}
