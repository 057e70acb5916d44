package com.fr.stable;

/**
 * 过滤器
 *
 * @param <T> 被过滤对象的类型
 */
public interface Filter<T> {

    /**
     * 是否接受
     *
     * @param t 被过滤的对象
     * @return 接受返回true
     */
    boolean accept(T t);
}
