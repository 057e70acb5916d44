package com.fr.plugin.transform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//此注解请配合 Log注解使用.
//没有此注解,该类原有的含有Log的方法将不会生效.
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface LogDeclare {
}
