package com.fr.data.core.db.dialect.base;

/**
 * 有返回值且可能抛出异常的 Key, 未注册执行者时 Key 本身即默认实现
 */
public abstract class DialectResultWithExceptionKey<E extends DialectParameter, R, T extends Throwable>
        extends DialectKey<E, ResultExecutorWithException<E, R, T>> implements ResultExecutorWithException<E, R, T> {
}
