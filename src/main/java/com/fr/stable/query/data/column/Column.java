package com.fr.stable.query.data.column;

import com.fr.stable.AssistUtils;
import com.fr.stable.FCloneable;

/**
 * 通用列包装类
 *
 */
public class Column implements FCloneable {
    
    /**
     * Compared by reference in isType and unWrapColumn, so each ColumnType must be one shared
     * instance, such as a class's KEY constant.
     */
    private ColumnType type;      // 列类型
    private Object column;        // 列对象
    
    /**
     * 构造函数
     */
    private Column() {
        
    }
    
    /**
     * 实例化一个通用列包装类
     * 
     * @param type 列类型
     * @param column 列对象
     * @return 列对象
     */
    public static <T> Column newColumn(ColumnType<T> type, T column) {
        // The private constructor makes this factory the only way in, and its signature ties the
        // column's class to the type tag.
        Column result = new Column();
        result.type = type;
        result.column = column;
        return result;
    }
    
    /**
     * 列是否为某一类型
     * 
     * @param type 列类型
     * @return 列是否为某一类型
     */
    public boolean isType(ColumnType<?> type) {
        return type == this.type;
    }
    
    /**
     * 获取相应类型的列
     * 
     * @param type 需要获取的列类型
     * @return 类型正确返回列，否则返回null
     */
    public <T> T unWrapColumn(ColumnType<T> type) {
        // The cast is unchecked and relies on newColumn having paired type and column. A wrong tag
        // returns null rather than throwing.
        return type == this.type ? (T)this.column : null;
    }
    
    /**
     * 列对象的字符串表示
     *       
     * @return 列对象的字符串表示
     */
    public String toString() {
        // A null column prints as an empty string, not "null".
        return column != null ? column.toString() : "";
    }
    
    /**
     * 返回列的哈希值
     * 
     * @return  哈希值
     */
    public int hashCode() {
        return AssistUtils.hashCode(this.type, this.column);
    }
    
    /**
     * 判断两个Column是否相同
     * 
     * @param obj 需要比较的另一个Column
     * @return  如果相同返回true
     */
    public boolean equals(Object obj) {
        return (obj instanceof Column 
                && AssistUtils.equals(((Column)obj).type, this.type)
                && AssistUtils.equals(((Column)obj).column, this.column));
    }

    /**
     * clone
     *
     * @return  clone后的结果
     */
    public Column clone() throws CloneNotSupportedException {
        Column column = (Column)super.clone();
        column.type = this.type;
        // The wrapped object is copied only if it is FCloneable. Otherwise the clone shares it
        // with this column.
        column.column = this.column instanceof FCloneable ? ((FCloneable)this.column).clone() : this.column;
        return column;
    }
}
