package com.fr.data.core.db.tableObject;

import java.sql.Connection;

/**
 * 一个模块所用的一组表
 */
public interface ModuleTables {

    /**
     * 创建模块的所有表
     *
     * @param conn 数据库连接
     */
    void generatorModuleTables(Connection conn);

    /**
     * 删除模块的所有表
     *
     * @param conn 数据库连接
     */
    void removeModuleTables(Connection conn);
}
