package com.fr.data;

import com.fr.base.TableData;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * 数据源
 */
public interface TableDataSource extends XMLable {

    /**
     * One key named after this interface's class name, shared by every implementation.
     */
    CalculatorKey KEY = CalculatorKey.createKey(TableDataSource.class.getName());

    /**
     * 数据源
     *
     * @return 数据源的名字导航
     */
    Iterator<String> getTableDataNameIterator();

    /**
     * 返回一个数据集
     *
     * @param name 名字
     * @return 数据集
     */
    TableData getTableData(String name);

    /**
     * 放置一个新的数据集
     *
     * @param name 名字
     * @param td   数据集
     */
    void putTableData(String name, TableData td);

    /**
     * 重命名数据集
     *
     * @param oldName 旧的名字
     * @param newName 新的名字
     * @return 如果成功 则返回 true
     */
    boolean renameTableData(String oldName, String newName);

    /**
     * 移除数据集
     *
     * @param name 数据集名称
     */
    void removeTableData(String name);

    /**
     * 移除所有的数据集合
     */
    void clearAllTableData();

}
