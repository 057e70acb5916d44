package com.fr.stable.fun.mark;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用这个接口注释的类是提供给第三方的，
 *
 * 同时表明这个类对外接口不会做出让第三方无法接受的改动，
 * 除非提供过渡函数或者第三方方同意
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface API {

    /**
     * 该等级越低，api的稳定性越高。
     */
    public int level() default 0;
}
