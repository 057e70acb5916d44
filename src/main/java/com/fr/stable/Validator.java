package com.fr.stable;

/**
 * 值的校验器
 *
 * @param <T> 值的类型
 */
public interface Validator<T> {

    /**
     * 校验
     *
     * @param value 值
     * @return 合法返回true
     */
    boolean validate(T value);
}
