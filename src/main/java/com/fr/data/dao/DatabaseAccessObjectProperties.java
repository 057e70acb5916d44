/*
 * Supplies the table mappings and the connection used to build a DAO operator.
 */
package com.fr.data.dao;

import com.fr.data.impl.Connection;

/***
 * 数据库操作属性接口
 */
public interface DatabaseAccessObjectProperties {

    public ObjectTableMapper[] getAllObjTableMappers();

    public Connection createDatabaseConnection();
}
