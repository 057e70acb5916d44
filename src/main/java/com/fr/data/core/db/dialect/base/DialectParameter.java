package com.fr.data.core.db.dialect.base;

/**
 * 方言调用时传给 Executor 的参数, 各 Key 定义自己的参数类型
 */
public interface DialectParameter {
}
