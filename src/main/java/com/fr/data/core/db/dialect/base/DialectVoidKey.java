package com.fr.data.core.db.dialect.base;

/**
 * 无返回值的 Key, 未注册执行者时 Key 本身即默认实现
 */
public abstract class DialectVoidKey<E extends DialectParameter> extends DialectKey<E, VoidExecutor<E>>
        implements VoidExecutor<E> {
}
