package com.fr.data.dao;

import java.sql.ResultSet;

/**
 * 从查询结果集中取出结果
 */
public interface ResultSetExtractor<T> {

    /**
     * @param rs 结果集
     * @return 取出的结果
     * @throws Exception 读取出错
     */
    T extractData(ResultSet rs) throws Exception;
}
