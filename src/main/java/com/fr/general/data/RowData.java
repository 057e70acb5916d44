package com.fr.general.data;

/**
 * 当DB为通用的记录集的时候记录记录集中的一行,便于流式读取操作
 *
 */
public interface RowData {
    /**
     * 添加列数据
     * @param obj 列数据
     */
    void addColumnData(Object obj);

    /**
     * 获取起内部存储的data信息
     * @return object 对象
     */
    Object getRowData();

    /**
     * 根据列序号获得data
     * @param columnIndex 列序号
     * @return Object 对象
     */
    Object getColumnData(int columnIndex);
}
