/*
 * Holds one row's column values in a list, indexed by column position.
 */
package com.fr.data;

import com.fr.general.data.RowData;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用ArrayList来维护行中每列的数据,默认情况下,用于ArrayList增加数据的便捷方式.
 * 
 */
public class ArrayListRowData implements RowData {
    private List<Object> columnsData;

    /**
     * 用指定的列数据集构造{@code com.fr.data.ArrayListRowData}
     *  @param columnsData 指定的列数据集
     */
    public ArrayListRowData(List<Object> columnsData) {
        // Keeps the given list itself, so later changes made by the caller show in this row.
        this.columnsData = columnsData;
    }

    /**
     * 构造{@code com.fr.data.ArrayListRowData},并且构造一个空的ArrayList来维护数据.
     */
    public ArrayListRowData() {
        this(new ArrayList<Object>());
    }

    public void addColumnData(Object column) {
        if (null == this.columnsData) {
            // A row built with a null list starts a new one on the first add.
            this.columnsData = new ArrayList<Object>();
        }

        this.columnsData.add(column);
    }

    public Object getColumnData(int columnIndex) {
        // Indexes at or past the end give null; columnIndex must not be negative.
        if (null != this.columnsData && this.columnsData.size() > columnIndex) {
            return this.columnsData.get(columnIndex);
        }

        return null;
    }

    public Object getRowData() {
        // Returns the live list, not a copy.
        return this.columnsData;
    }
}
