/*
 * Aggregate functions whose getName returns the upper-case SQL function name, which is identical
 * to the constant name, for example SUM.
 */
package com.fr.stable.query.data.func;

/**
 * 常用的聚合函数
 */
public enum SimpleColumnFunc implements ColumnFunc {
    COUNT("COUNT"),
    SUM("SUM"),
    AVG("AVG"),
    MAX("MAX"),
    MIN("MIN");

    private final String name;

    SimpleColumnFunc(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
