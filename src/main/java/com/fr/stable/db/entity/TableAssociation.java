/*
 * Runtime type annotation, inherited by subclasses, that carries a flag for whether a type is
 * associated.
 */
package com.fr.stable.db.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableAssociation {
    /**
     * Defaults to false, so a bare annotation means not associated.
     */
    boolean associated() default false;
}
