package com.fr.data.core.db.dialect.base;

/**
 * 有返回值的 Key, 未注册执行者时 Key 本身即默认实现
 */
public abstract class DialectResultKey<E extends DialectParameter, R> extends DialectKey<E, ResultExecutor<E, R>>
        implements ResultExecutor<E, R> {
}
