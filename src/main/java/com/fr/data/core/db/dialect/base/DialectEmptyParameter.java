/*
 * Stateless singleton parameter; the private constructor makes EMPTY the only instance.
 */
package com.fr.data.core.db.dialect.base;

/**
 * 不需要参数的方言调用所使用的空参数
 */
public final class DialectEmptyParameter implements DialectParameter {

    public static final DialectEmptyParameter EMPTY = new DialectEmptyParameter();

    private DialectEmptyParameter() {
    }
}
