package com.fr.store;

/**
 * 别名生成器
 * Gives the aliases a stored value is grouped under, so values can be found or deleted by alias.
 *
 * @param <T> 值的类型
 */
public interface Converter<T> {

    /**
     * @param pojo 要保存的值
     * @return 该值的别名，可以为空
     */
    String[] createAlias(T pojo);
}
