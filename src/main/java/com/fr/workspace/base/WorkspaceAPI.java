package com.fr.workspace.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * WorkspaceAPI
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WorkspaceAPI {

    /**
     * 当前API的描述
     *
     * @return 返回描述信息
     */
    String description() default "";

    /**
     * 是否忽略生成接口
     * @return 忽略生成接口返回true 默认false
     */
    boolean ignore() default false;
}
