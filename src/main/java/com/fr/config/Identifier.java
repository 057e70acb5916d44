package com.fr.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the property under which a Conf field of a configuration is stored; without it the field
 * name is used.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Identifier {

    /**
     * the property name
     */
    String value();

    /**
     * 敏感信息, left out when configurations are exported
     */
    boolean sensitive() default false;

    /**
     * a change takes effect only after a restart
     */
    boolean restart() default false;
}
