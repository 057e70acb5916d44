/*
 * Holds one sort column name with its direction, true meaning ascending; both values are fixed by
 * the constructor.
 */
package com.fr.data.core.db.dml;

/**
 * 排序列
 */
public class OrderBy {

    private String columnName;
    private boolean asc;

    /**
     * @param columnName 列名
     * @param asc        是否升序
     */
    public OrderBy(String columnName, boolean asc) {
        this.columnName = columnName;
        this.asc = asc;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isAsc() {
        return asc;
    }
}
