/*
 * Describes one pivoted output column from four parts: the source column, the source value being
 * turned into a column, the column whose values are aggregated, and the resulting column name.
 * Every part is set through a setter and starts as null. toString, equality, hashing and cloning
 * all use the same four fields.
 */
package com.fr.stable.query.data.column;

import com.fr.stable.AssistUtils;
import com.fr.stable.FCloneable;

/**
 * 行列转换列，由普通列经过行列转换操作和修饰符等组合运算而成
 * 
 */
public class PivotColumn implements FCloneable {
    
    public static final ColumnType<PivotColumn> KEY = new ColumnType<PivotColumn>() {};
    
    private Column srcColumn;       // 需要转换为列的原始列
    private Object srcColumnValue;  // 原始列中的待进行行列转换的值
    private Column valueColumn;     // 要分解成列进行统计运算的列
    private String name;            // 转置后的列名
    
    /**
     * 获取原始列
     * 
     * @return 原始列
     */
    public Column getSrcColumn() {
        return srcColumn;
    }
    
    /**
     * 设置原始列
     * 
     * @param srcColumn 原始列
     */
    public void setSrcColumn(Column srcColumn) {
        this.srcColumn = srcColumn;
    }
    
    /**
     * 获取原始列值
     * 
     * @return 原始列值
     */
    public Object getSrcColumnValue() {
        return srcColumnValue;
    }
    
    /**
     * 设置原始列值
     * 
     * @param srcColumnValue 原始列值
     */
    public void setSrcColumnValue(Object srcColumnValue) {
        this.srcColumnValue = srcColumnValue;
    }
    
    /**
     * 获取用于统计运算的列
     * 
     * @return 用于统计运算的列
     */
    public Column getValueColumn() {
        return valueColumn;
    }
    
    /**
     * 设置用于统计运算的列
     * 
     * @param valueColumn 用于统计运算的列
     */
    public void setValueColumn(Column valueColumn) {
        this.valueColumn = valueColumn;
    }
    
    /**
     * 获取转置后的列名
     * 
     * @return 转置后的列名
     */
    public String getName() {
        return name;
    }

    /**
     * 设置转置后的列名
     * 
     * @param name 转置后的列名
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * 行列转换字符串表示名
     * 
     * @return  行列转换字符串表示名
     */
    public String toString() {
        // Without both columns there is nothing meaningful to show, so an empty string is returned
        // even when a name is set.
        if (valueColumn == null || srcColumn == null) {
            return "";
        }
        // Example: name q1, value column amount, source column quarter and value 1 give
        // q1[amount(quarter=1)]; a null value prints as <NULL>, while a null name prints as null.
        return name + "[" + valueColumn.toString() + "(" + srcColumn.toString() + "=" + (srcColumnValue == null ? "<NULL>" : srcColumnValue.toString()) + ")" + "]";
    }
    
    /**
     * 返回行列转换哈希值
     * 
     * @return  哈希值
     */
    public int hashCode() {
        return AssistUtils.hashCode(srcColumn, srcColumnValue, valueColumn, name);
    }
    
    /**
     * 判断两个行列转换是否相同
     * 
     * @param obj 需要判断的另一个行列转换对象
     * @return 相同返回true
     */
    public boolean equals(Object obj) {
        return obj instanceof PivotColumn 
                && AssistUtils.equals(((PivotColumn)obj).srcColumn, this.srcColumn)
                && AssistUtils.equals(((PivotColumn)obj).srcColumnValue, this.srcColumnValue)
                && AssistUtils.equals(((PivotColumn)obj).valueColumn, this.valueColumn)
                && AssistUtils.equals(((PivotColumn)obj).name, this.name);
    }

    /**
     * clone
     *
     * @return  clone后的结果
     */
    public PivotColumn clone() throws CloneNotSupportedException {
        PivotColumn col = (PivotColumn)super.clone();
        col.name = this.name;
        // Both columns are deep-copied when present; the source value is cloned only if it
        // implements FCloneable and is otherwise shared with the original.
        col.srcColumn = this.srcColumn != null ? this.srcColumn.clone() : null;
        col.srcColumnValue = this.srcColumnValue instanceof FCloneable ? ((FCloneable)this.srcColumnValue).clone() : this.srcColumnValue;
        col.valueColumn = this.valueColumn != null ? this.valueColumn.clone() : null;
        return col;
    }
}
