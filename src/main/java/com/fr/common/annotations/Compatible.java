package com.fr.common.annotations;

import com.fr.common.annotations.constant.CompatibleType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记需要保持兼容的类型：修改时不能破坏已有的调用方或已经序列化的数据。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Compatible {

    /**
     * 兼容的方式，默认要求接口兼容
     *
     * @return 兼容类型
     */
    CompatibleType type() default CompatibleType.API;
}
