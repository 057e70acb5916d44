package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.stable.fun.mark.Mutable;

import java.sql.Connection;

/**
 * 数据库中的一张表: 表名与建表、删表操作. 可由模块或插件提供, 以表名作为标识.
 */
public interface TableObject extends Mutable {

    /**
     * Interface fields are implicitly public static final, so these are shared constants, not
     * per-table state.
     */
    String XML_TAG = "TableObject";

    int CURRENT_LEVEL = 1;

    /**
     * @return 表
     */
    Table getTable();

    /**
     * 建表, 已存在时补全缺少的列
     *
     * @param conn 数据库连接
     */
    void createTable(Connection conn);

    /**
     * 表是否已存在(按检查级别, 只看表名或连同各列)
     *
     * @param conn 数据库连接
     * @return 是否存在
     */
    boolean checkExist(Connection conn);

    /**
     * 为兼容旧表, 给已存在的表补上新增的列
     *
     * @param conn    数据库连接
     * @param dialect 方言
     */
    void addNewColumnCompatibleOld(Connection conn, Dialect dialect);

    /**
     * 删表
     *
     * @param conn 数据库连接
     * @throws Exception 删除出错
     */
    void dropTable(Connection conn) throws Exception;
}
