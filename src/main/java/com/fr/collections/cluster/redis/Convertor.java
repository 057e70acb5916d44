package com.fr.collections.cluster.redis;

/**
 * Redis 命令返回值的转换
 *
 * @param <T> 转换后的类型
 */
public interface Convertor<T> {

    /**
     * 转换，返回值为 null 时给出该转换的默认值
     */
    T convert(Object o);

    /**
     * 转换，返回值为 null 时给出 retDefault
     */
    T convert(Object o, T retDefault);
}
