package com.fr.stable;

/**
 * 与若干格子相关的对象
 */
public interface ColumnRowRelated {

    /**
     * 相关的格子
     *
     * @return 相关的格子, 没有时为空数组
     */
    ColumnRow[] getRelatedColumnRows();
}
