package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * 当前线程中正在计算的工作簿(sheet执行者), 由它创建数据库数据集的数据模型并提供当前的计算器.
 * 保存在 SynchronizedLiveDataModelUtils 的 ThreadLocal 中.
 */
public interface DataModelCreator {

    /**
     * 为数据库数据集创建数据模型
     *
     * @param dbTableData 数据库数据集
     * @param sql         要执行的SQL
     * @return 数据模型
     */
    DataModel createDBDataModel(DBTableData dbTableData, String sql);

    /**
     * @return 当前计算使用的计算器
     */
    Calculator getCurrentCalculator();
}
