package com.fr.data.dao;

/**
 * 按字段名取值
 */
public interface FieldValueGetter {

    /**
     * @param fieldName 字段名
     * @return 字段值
     * @throws Exception 取值出错
     */
    Object getFieldValue(String fieldName) throws Exception;
}
