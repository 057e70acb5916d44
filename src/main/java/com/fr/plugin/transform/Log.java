/*
 * Method annotation holding a position, argument names to print and a level that defaults to
 * debug, kept in class files but not at runtime.
 */
package com.fr.plugin.transform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//Q:Log注解做了什么?
//A:这是一个记录注解,将为你记录指定信息.
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Log {

    String position() default "";

    String[] printArgs() default {};

    String level() default "debug";
}
