/*
 * Type annotation with an id and a locale key, both empty by default; CLASS retention keeps it in
 * class files but out of runtime reflection.
 */
package com.fr.plugin.transform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//Q:FunctionRecorder注解做了什么?
//A:取一些唯一标识符,防止在同一运行环境下,某一类中的代码逻辑被多次执行.
//Note:此注解将与ExecuteFunctionRecord进行配合使用.
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface FunctionRecorder {

    String id() default "";

    String localeKey() default "";
}
