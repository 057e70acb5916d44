/*
 * Holds an expression made of a first column followed by operator-and-column pairs, optionally
 * wrapped in a column function. The constructor seeds the sub-column list with the first column.
 * Each addColumn call appends one column and the operator placed before it, so after normal use
 * there is one fewer operator than sub-columns. toString renders the chain in infix form,
 * bracketing nested combined columns. Equality, hashing and cloning all use the function and both
 * lists.
 */
package com.fr.stable.query.data.column;

import com.fr.stable.AssistUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.query.data.func.ColumnFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并列，由多个列通过运算符以及函数修饰符等组合运算获得
 * 
 */
public class CombinedColumn implements FCloneable {

    // 合并列的类型标识
    public static final ColumnType<CombinedColumn> KEY = new ColumnType<CombinedColumn>() {};

    private ColumnFunc func;                      // 列的修饰符，如sum、count等
    private List<Column> subColumns = new ArrayList<Column>();
    /**
     * operators.get(i) joins subColumns.get(i) to subColumns.get(i+1); the getters return these
     * live lists, so any edit through them must keep both lists in step.
     */
    private List<ColumnOperator> operators = new ArrayList<ColumnOperator>();      // 同前两者数量相关

    /**
     * 构造函数
     *
     * @param column 初始列
     */
    public CombinedColumn(Column column) {
        subColumns.add(column);
    }

    /**
     * 返回函数
     *
     * @return  函数
     */
    public ColumnFunc getFunc() {
        return func;
    }

    /**
     * 设置函数
     *
     * @param func  函数
     */
    public void setFunc(ColumnFunc func) {
        this.func = func;
    }

    /**
     * 添加一个列
     *
     * @param column    列
     * @param operator  运算符
     */
    public void addColumn(Column column, ColumnOperator operator) {
        this.subColumns.add(column);
        this.operators.add(operator);
    }

    /**
     * 返回sub列
     *
     * @return  sub列
     */
    public List<Column> getSubColumns() {
        return this.subColumns;
    }

    /**
     * 返回运算符
     *
     * @return  运算符
     */
    public List<ColumnOperator> getOperators() {
        return this.operators;
    }

    /**
     * 对象字符串表示
     *
     * @return  字符串
     */
    public String toString() {
        if (subColumns == null || subColumns.isEmpty()) {
            return "";
        }

        Column firstColumn = subColumns.get(0);
        // A sub-column that wraps another combined column is bracketed so its grouping survives in
        // the text, as in a+(b*c).
        StringBuilder name = new StringBuilder(firstColumn.isType(KEY) ? "(" + firstColumn.toString() + ")" : firstColumn.toString());

        int operatorIndex = 0;
        // The loop stops at whichever list runs out first, so a surplus column or operator is left
        // out of the string instead of causing an index error.
        for (int i = 1; i < subColumns.size() && operatorIndex < operators.size(); i++, operatorIndex++) {
            Column column = subColumns.get(i);
            ColumnOperator operator = operators.get(operatorIndex);
            name.append(operator.toString()).append(column.isType(KEY) ? "(" + column.toString() + ")" : column.toString());
        }
        if (func != null) {
            // The function wraps the whole chain: with a function named sum and an operator
            // printing as +, columns a and b give sum(a+b).
            name = new StringBuilder(func.getName() + "(" + name + ")");
        }
        return name.toString();
    }

    /**
     * 哈希值
     *
     * @return  哈希值
     */
    public int hashCode() {
        return AssistUtils.hashCode(func, subColumns, operators);
    }

    /**
     * 判断对象是否相等
     *
     * @param o   要判断相等的对象
     * @return  相等返回true
     */
    public boolean equals(Object o) {
        return o instanceof CombinedColumn
                && AssistUtils.equals(((CombinedColumn)o).func, this.func)
                && AssistUtils.equals(((CombinedColumn)o).subColumns, this.subColumns)
                && AssistUtils.equals(((CombinedColumn)o).operators, this.operators);
    }

    /**
     * clone
     *
     * @return  clone后的结果
     */
    public CombinedColumn clone() throws CloneNotSupportedException {
        CombinedColumn combinedColumn = (CombinedColumn)super.clone();
        combinedColumn.func = func instanceof FCloneable ? (ColumnFunc)((FCloneable)this.func).clone() : this.func;
        // Operators are copied into a new list by reference, while each sub-column is cloned, so
        // changing either list of the copy leaves the original untouched.
        combinedColumn.operators = new ArrayList<ColumnOperator>(operators);
        combinedColumn.subColumns = new ArrayList<Column>(subColumns.size());
        for (Column subColumn : subColumns) {
            combinedColumn.subColumns.add(subColumn.clone());
        }
        return combinedColumn;
    }
}
