/*
 * Runtime-visible marker for types, methods and packages that carries an optional configuration
 * key; @Inherited passes a class-level use on to subclasses, not method uses.
 */
package com.fr.performance.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE, ElementType.METHOD, ElementType.PACKAGE })
@Inherited
public @interface Monitor {
    /**
     * 相关配置的键
     * @return  键
     */
    String key() default "";
}
