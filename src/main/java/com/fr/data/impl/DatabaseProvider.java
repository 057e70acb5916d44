package com.fr.data.impl;

import com.fr.data.pool.DBCPConnectionPoolAttr;

/**
 * 数据库连接获取器
 */
public interface DatabaseProvider {

    /**
     * 返回数据库
     *
     * @return 数据库
     */
    Connection createDatabase();

    /**
     * 创建数据库
     *
     * @param driverName   驱动名
     * @param url          URL
     * @param user         名称
     * @param password     密码
     * @param connPoolAttr 连接池属性
     * @return 数据库连接对象
     */
    Connection createDatabase(String driverName, String url, String user, String password, DBCPConnectionPoolAttr connPoolAttr);

    /**
     * 从XML文本中读取数据库
     *
     * @param connectName 连接名
     * @return 数据库
     */
    Connection readDatabaseFromXML(String connectName);
}
