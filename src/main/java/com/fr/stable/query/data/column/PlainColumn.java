/*
 * Describes a single named column with an optional table tag, a modifier string such as distinct,
 * a column function and a column-level restriction. Instances come from one of the constructors
 * and are then adjusted through setters, and any field may be null. toString builds the parts up
 * in a fixed order. equals, hashCode and clone cover all five fields.
 */
package com.fr.stable.query.data.column;

import com.fr.stable.AssistUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.query.data.func.ColumnFunc;
import com.fr.stable.query.restriction.Restriction;

/**
 * 普通列，由列名、列对应的表名标识、列修饰符类型（如sum、avg、max等）组成
 * 
 */
public class PlainColumn implements FCloneable {

    // 表明普通列存在于元素的KEY
    public static final ColumnType<PlainColumn> KEY = new ColumnType<PlainColumn>() {};

    private String name;	// 列名
    private String modifier;// 列修饰标识，如distinct
    private ColumnFunc func;	// 列修饰符
    /**
     * toString shows only that a restriction is present, as "(filtered)"; its content matters only
     * for equality, hashing and cloning.
     */
    private Restriction restriction;	// 列的explicit filter
    private String tableTag;	// 列的表的tag

    /**
     * 缺省构造函数
     */
    public PlainColumn() {

    }
    
    /**
     * 构造函数
     * 
     * @param name 列名
     */
    public PlainColumn(String name) {
        this.name = name;
    }
    
    /**
     * 构造函数
     * 
     * @param name 列名
     * @param modifier 列的修饰类型
     */
    public PlainColumn(String name, String modifier) {
        this.name = name;
        this.modifier = modifier;
    }
    
    /**
     * 构造函数
     * 
     * @param name 列名
     * @param modifier 列的修饰类型
     * @param func 列的修饰符
     */
    public PlainColumn(String name, String modifier, ColumnFunc func) {
        this.name = name;
        this.modifier = modifier;
        this.func = func;
    }

    /**
     * 返回列名
     * 
     * @return 列名
     */
    public String getName() {
        return name;
    }
    
    /**
     * 设置列名
     * 
     * @param name 列名
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * 返回标识，如distinct
     * 
     * @return 标识
     */
    public String getModifier() {
        return modifier;
    }
    
    /**
     * 设置标识
     * 
     * @param modifier 标识
     */
    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    /**
     * 返回列的修饰符
     * 
     * @return 列的修饰符
     */
    public ColumnFunc getFunc() {
        return func;
    }

    /**
     * 设置列的修饰符
     * 
     * @param func 列的修饰符
     */
    public void setFunc(ColumnFunc func) {
        this.func = func;
    }

    /**
     * 返回列的explicit限制
     * 
     * @return explicit限制
     */
    public Restriction getRestriction() {
        return restriction;
    }

    /**
     * 设置列的explicit限制
     * 
     * @param restriction explicit限制
     */
    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
    }
    
    /**
     * 返回列的表tag
     * 
     * @return 表tag
     */
    public String getTableTag() {
        return tableTag;
    }
    
    /**
     * 设置列所属表的tag
     * 
     * @param tableTag 表tag
     */
    public void setTableTag(String tableTag) {
        this.tableTag = tableTag;
    }
    
    /**
     * 返回普通列的字符串表示
     * 
     * @return 普通列对象的直接量
     */
    public String toString() {	
        // Layers are added from the inside out: table tag, filter marker, modifier, then function.
        // Example: name amount, tag t, a restriction, modifier distinct and a function named count
        // give count(distinct t.amount(filtered)).
        String name = this.name;
        if (name == null) {
            // A null name is replaced by a fixed placeholder so the remaining layers still build
            // around readable text.
            name = "<EMPTY_COLUMN>";
        }
        if (tableTag != null) {
            name = tableTag + "." + name;
        }
        if (restriction != null) {
            name += "(filtered)";
        }
        if (modifier != null) {
            name = modifier + " " + name;
        }
        if (func != null) {
            name = func.getName() + "(" + name + ")";
        }
        return name;
    }
    
    /**
     * 返回普通列的哈希值
     * 
     * @return 哈希值
     */
    public int hashCode() {
        return AssistUtils.hashCode(name, modifier, func, restriction, tableTag);
    }
    
    /**
     * 比较两个普通列是否相等
     * 
     * @param obj 比较的另外一个普通列对象
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        return (obj instanceof PlainColumn 
                && AssistUtils.equals(((PlainColumn)obj).name, this.name)
                && AssistUtils.equals(((PlainColumn)obj).modifier, this.modifier)
                && AssistUtils.equals(((PlainColumn)obj).func, this.func)
                && AssistUtils.equals(((PlainColumn)obj).restriction, this.restriction)
                && AssistUtils.equals(((PlainColumn)obj).tableTag, this.tableTag));
    }

    /**
     * clone
     *
     * @return  clone后的结果
     */
    public PlainColumn clone() throws CloneNotSupportedException {
        PlainColumn col = (PlainColumn)super.clone();
        col.name = this.name;
        col.tableTag = this.tableTag;
        // The function is cloned only if it implements FCloneable and is otherwise shared. The
        // restriction is cloned whenever it is present, because Restriction itself extends
        // FCloneable.
        col.func = this.func instanceof FCloneable ? (ColumnFunc)((FCloneable)this.func).clone() : this.func;
        col.modifier = this.modifier;
        // Strings need no copying because they are immutable, so name, tag and modifier are simply
        // reassigned.
        col.restriction = restriction != null ? restriction.clone() : null;
        return col;
    }
}
