/*
 * Runtime method annotation that marks an operation as either a data change (the default) or a
 * read-only query, so the kind can be read by reflection.
 */
package com.fr.stable.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DataOperatorAction {

    ActionType actionType() default ActionType.DML;

    public static enum ActionType {
        DML,
        QUERY
    }
}
