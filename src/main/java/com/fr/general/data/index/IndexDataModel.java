package com.fr.general.data.index;

import com.fr.general.data.DataModel;

/**
 * 可按列上的索引由值找行的数据模型
 */
public interface IndexDataModel extends DataModel {

    /**
     * @param key    值
     * @param column 列序号, 从0计
     * @return 值所在的一行, 找不到为 -1
     * @throws IndexException 索引出错
     */
    int getRowByKey(Object key, int column) throws IndexException;

    /**
     * @param key    值
     * @param column 列序号, 从0计
     * @return 值所在的所有行
     * @throws IndexException 索引出错
     */
    int[] getAllRowByKey(Object key, int column) throws IndexException;
}
