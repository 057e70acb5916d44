/*
 * Accumulates one group's values during traversal, keeping the raw values, their count and a
 * numeric running sum, plus a separate results list that callers fill.
 */
package com.fr.data.impl;

import com.fr.stable.Primitive;

import java.util.ArrayList;

/**
 * 一个分组内的值与计算结果: 遍历时逐个加入值, 记录个数与数值之和, 计算结果放在 groups 中
 */
public class GroupList {

    /**
     * 加入的值
     */
    private ArrayList values = new ArrayList();
    /**
     * 计算结果(Group)
     */
    private ArrayList groups = new ArrayList();
    private double sum = 0;
    private int counter = 0;

    public GroupList() {
    }

    /**
     * 加入一个值. 数字计入和, 能转成数字的字符串也计入; null 不计数.
     *
     * @param value 值
     */
    public void addData(Object value) {
        // Java null and Primitive.NULL are both dropped and change neither the counter nor the
        // sum.
        if (value == null || value == Primitive.NULL) {
            return;
        }
        values.add(value);
        counter++;
        if (value instanceof Number) {
            sum += ((Number) value).doubleValue();
        } else {
            try {
                // Non-numeric text is still counted; e.g. adding 3, " 4.5 " and "x" gives counter
                // 3 and sum 7.5.
                sum += Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException ignore) {
                // 非数字的值只计数
            }
        }
    }

    public ArrayList getV_list() {
        return values;
    }

    public ArrayList getG() {
        return groups;
    }

    public double getSum() {
        return sum;
    }

    public int getCounter() {
        return counter;
    }
}
