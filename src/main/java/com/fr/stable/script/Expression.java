/*
 * Base for parsed formula expressions, giving every Node method a leaf-like default. Printing
 * falls back to toString, both traversals visit nothing, both parameter lists are empty, and
 * evaluation is never delayed to page calculation. A subclass that has child nodes must override
 * the traversal methods, or its cells and leaves will not be found.
 */
package com.fr.stable.script;

import java.util.List;

/**
 * 公式表达式, 解析公式得到的语法树的根及其中的各级表达式.
 * 提供各遍历方法的默认实现: 没有子节点.
 */
public abstract class Expression implements Node {

    private static final String[] EMPTY = new String[0];

    /**
     * 默认按原文打印
     */
    @Override
    public String exString(CalculatorProvider p) {
        return toString();
    }

    @Override
    public void traversal4Tiny(TinyHunter hunter) {
        // 没有子节点
    }

    /**
     * Ignores the move and returns the text unchanged, which fits only nodes without relative cell
     * references.
     */
    @Override
    public String getExpression(int originCol, int originRow, int newColumn, int newRow, boolean isCut) {
        return toString();
    }

    @Override
    public String[] parserParameter() {
        return EMPTY;
    }

    @Override
    public String[] parserParameterNoColumnRow() {
        return EMPTY;
    }

    @Override
    public boolean delay4PageCal() {
        return false;
    }

    @Override
    public void trav4HuntSIL(List list) {
        // 没有子节点
    }

    @Override
    public void trav4HuntBIL(List list) {
        // 没有子节点
    }
}
