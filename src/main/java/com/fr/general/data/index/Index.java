package com.fr.general.data.index;

/**
 * 数据模型某一列上的索引: 由值找行
 */
public interface Index {

    /**
     * 建立索引, 只建立一次
     *
     * @throws IndexException 建立出错
     */
    void build() throws IndexException;

    /**
     * @param key 值
     * @return 值所在的一行, 找不到为 -1
     * @throws IndexException 建立或查询出错
     */
    int getRow(Object key) throws IndexException;

    /**
     * @param key 值
     * @return 值所在的所有行
     * @throws IndexException 建立或查询出错
     */
    int[] getAllRow(Object key) throws IndexException;
}
