package com.fr.data.impl;

/**
 * 按组遍历结果集时的分组计算
 */
public interface Grouper {

    /**
     * 遍历到一个值时调用
     *
     * @param gl       所在分组
     * @param value    值
     * @param rowIndex 行号, 从1计
     */
    void cal_when_traverse_result(GroupList gl, Object value, int rowIndex);

    /**
     * 遍历结束后对每个分组调用
     *
     * @param gl 分组
     */
    void cal_after_traverse_result(GroupList gl);
}
