package com.fr.stable.fun;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 标识该类是校验登录/权限/校验应用编号的uri, 这个注解本身的大小写敏感的
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Authorize {

    /**
     * 要校验的参数的属性名
     */
    String callSignKey() default "";

    /**
     * 要校验的参数的主键的属性名
     */
    String callSignKeyPath() default "";
    /**
     * 校验参数与当前用户的组拼接的属性名
     */
    String groupSignKey() default "";

}
