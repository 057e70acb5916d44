/*
 * Converts an input of type E into a result of type T.
 */
package com.fr.data.core.db;

/**
 * 执行结果处理,转换成所需的结果
 */
public interface ExecuteValueHandler<T, E> {

    T execute(E param);
}
