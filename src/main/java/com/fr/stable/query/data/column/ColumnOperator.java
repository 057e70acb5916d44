/*
 * Arithmetic operators for combined columns; toString returns the symbol, so string concatenation
 * writes "+" rather than the constant name.
 */
package com.fr.stable.query.data.column;

/**
 * 组合列中相邻两列之间的运算
 */
public enum ColumnOperator {
    ADD("+"),
    SUBTRACT("-"),
    MULTIPLY("*"),
    DIVIDE("/");

    private final String symbol;

    ColumnOperator(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
