package com.fr.stable.query.data.column;

/**
 * 标明列类型的一个类型
 * 
 */
public interface ColumnType<T> {

}
