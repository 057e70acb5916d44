/*
 * Holds a column's length or precision and an optional scale, and renders them as the type's
 * parameter text. A scale below zero, which is the default, means no scale. For example, new
 * ColumnSize(10) prints "10" and new ColumnSize(10, 2) prints "10,2".
 */
package com.fr.data.core.db.tableObject;

import java.io.Serializable;

/**
 * 列的长度(精度)与小数位数
 */
public class ColumnSize implements Serializable {

    private static final long serialVersionUID = 1L;

    private int size;
    /**
     * 小数位数, 小于0表示没有
     */
    private int scale = -1;

    public ColumnSize(int size) {
        this.size = size;
    }

    public ColumnSize(int size, int scale) {
        this.size = size;
        this.scale = scale;
    }

    public int getSize() {
        return size;
    }

    /**
     * @return 相同长度的新对象
     */
    public ColumnSize cloneNew() {
        return new ColumnSize(size, scale);
    }

    /**
     * @return 类型参数, 如 "10" 或 "10,2"
     */
    @Override
    public String toString() {
        return scale < 0 ? String.valueOf(size) : size + "," + scale;
    }
}
