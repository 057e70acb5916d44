/*
 * Builds a JDBCDataAccessObjectOperator from the connection and table mappings supplied by a
 * DatabaseAccessObjectProperties.
 */
package com.fr.data.dao;

/**
 * 数据库管理器工厂，根据条件产生生产不同的DatabaseManager
 */
public class DatabaseManagerFactory {


    /**
     * 平台产生JDBCDataAccessObjectOperator的接口
     * @param properties DatabaseAccessObjectProperties
     * @return JDBCDataAccessObjectOperator
     */
    public static JDBCDataAccessObjectOperator createJDBCDAOManager(DatabaseAccessObjectProperties properties){
        // Both values are fetched from properties once, at creation.
        return new JDBCDataAccessObjectOperator(properties.createDatabaseConnection(), properties.getAllObjTableMappers());
    }
}
