package com.fr.base;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 可序列化的比较器, 用于数据排序与求最大最小值
 */
public interface FComparator extends Comparator, Serializable {

    /**
     * 比较两个值
     *
     * @param o1 值1
     * @param o2 值2
     * @return 负数, 0, 正数分别表示小于, 等于, 大于
     */
    @Override
    int compare(Object o1, Object o2);
}
