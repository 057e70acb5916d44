package com.fr.data.core.db.dialect.base;

/**
 * 无返回值且可能抛出异常的 Key, 未注册执行者时 Key 本身即默认实现
 */
public abstract class DialectVoidWithExceptionKey<E extends DialectParameter, T extends Throwable>
        extends DialectKey<E, VoidExecutorWithException<E, T>> implements VoidExecutorWithException<E, T> {
}
