/*
 * Implements innerCompare for AbstractComparator by handing each pair straight to
 * ComparatorUtils.compare.
 */
package com.fr.data.util;

import com.fr.general.ComparatorUtils;

/**
 * 默认比较器: 按 ComparatorUtils 的通用规则比较(数字按大小, 日期按时间, 其余按文本)
 */
public class DefaultComparator extends AbstractComparator {

    public DefaultComparator() {
    }

    @Override
    protected int innerCompare(Object o1, Object o2) {
        return ComparatorUtils.compare(o1, o2);
    }
}
