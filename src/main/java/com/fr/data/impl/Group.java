/*
 * Mutable holder for a single grouping result value; toString uses String.valueOf, so a null value
 * prints as "null".
 */
package com.fr.data.impl;

/**
 * 分组计算的一个结果值
 */
public class Group {

    private Object value;

    public Group(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
