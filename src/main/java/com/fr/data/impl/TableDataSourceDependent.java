package com.fr.data.impl;

import com.fr.data.TableDataSource;

/**
 * 依赖所在数据源(TableDataSource)的数据集, 加入数据源时由数据源设置
 */
public interface TableDataSourceDependent {

    /**
     * @param source 所在的数据源
     */
    void setTableDataSource(TableDataSource source);

    /**
     * @return 所在的数据源
     */
    TableDataSource getTableDataSource();
}
