package com.fr.data.core.db.dialect;

import java.sql.Connection;

/**
 * 本接口代表数据库方言提供接口
 * 用于屏蔽数据库操作的不同
 */
public interface DialectProvider {
    /**
     * 得到默认的数据库方言
     * @return  默认的数据库方言
     */
    Dialect getDefaultDialect();

    /**
     * 根据数据库方言名生成数据库方言
     * @param name 方言名
     * @return 数据库方言
     */
    Dialect getDialectByName(String name);

    /**
     *  读取设置好的驱动的类,获取方言 如果 不存在该驱动对应的方言
     *
     * @param driver
     *            driver为驱动 paramater
     *
     * @return 数据库方言
     */
    Dialect try2GenerateDialectByDriver(String driver);

    /**
     * 根据数据库连接生成数据库方言，方言名为优先选择的数据库方言
     * @param conn 数据库连接
     * @param name 方言名
     * @return 返回根据连接生成的数据库方言
     */
    Dialect generateDialect(Connection conn,String name);

    /**
     * 根据连接生成数据库方言
     * @param conn 数据库连接
     * @return 返回根据连接生成的数据库方言
     */
    Dialect generateDialect(Connection conn);

    /**
     * 使用指定class创建Dialect
     */
    Dialect getDialectByClass(Class<? extends Dialect> clazz);



}
