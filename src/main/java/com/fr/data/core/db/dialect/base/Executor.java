package com.fr.data.core.db.dialect.base;

/**
 * 方言调用的执行者, 由 DialectKey 指定具体类型
 */
public interface Executor {
}
