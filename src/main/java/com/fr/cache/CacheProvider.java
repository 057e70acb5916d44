package com.fr.cache;

import com.fr.data.impl.Connection;
import com.fr.general.data.DataModel;
import com.fr.stable.script.CalculatorProvider;

import java.io.File;

/**
 * 数据缓存的提供者
 */
public interface CacheProvider {

    /**
     * 取查询结果，没有缓存时查询并缓存
     */
    DataModel get(Connection database, String query, long fetchSize);

    /**
     * 取存储过程的结果，没有缓存时执行并缓存
     */
    Object[] getProcedureDataModel(Connection database, String query, Object storeProcedure, CalculatorProvider calculator);

    /**
     * @return 缓存文件目录
     */
    File getCacheDirectory();

    /**
     * @return 内存中最多缓存的行数
     */
    int getMaxMemSize();
}
