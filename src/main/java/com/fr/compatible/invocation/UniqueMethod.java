/*
 * A non-empty name replaces a proxy method's Java name for inner lookup and caching.
 */
package com.fr.compatible.invocation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniqueMethod {
    String name();
}
