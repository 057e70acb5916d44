package com.fr.stable.write;

import com.fr.stable.FormulaProvider;
import com.fr.third.javax.annotation.Nullable;

/**
 * 可写入的格子
 */
public interface WriteCellAble {
    /**
     * 如果是数组公式，返回FormulaProvider，否则返回null
     *
     * @return 数组公式，可能为null
     */
    @Nullable
    FormulaProvider getArrayFormula();

    /**
     * The current value, which may differ from the template value held in getOriValue.
     */
    Object getValue();

    /**
     * 获取模板内定义的数据
     *
     * @return object
     */
    Object getOriValue();

    /**
     * 设置模板内定义的数据
     *
     * @param oriValue oriValue
     */
    void setOriValue(Object oriValue);

    /**
     * 重置数据
     */
    void resetOriValue();

    /**
     * 是否被删除
     * @return deleted
     */
    boolean isDel();

    /**
     * 设置删除标识
     *
     * @param del delete
     */
    void setDel(boolean del);

    /**
     * 是否新插入的
     *
     * @return new insert
     */
    boolean isNewInsert();

    /**
     * 设置是否新插入的
     *
     * @param newInsert newInsert
     */
    void setNewInsert(boolean newInsert);
}
