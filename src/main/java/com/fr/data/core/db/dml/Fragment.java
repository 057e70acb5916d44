package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 语句的一个片段(表, 条件等)
 */
public interface Fragment {

    /**
     * @param dialect 方言
     * @return 用于预编译语句的片段, 值以占位符表示
     */
    String toStatementSQLString(Dialect dialect);

    /**
     * @param dialect 方言
     * @return 值直接写入的片段
     */
    String toNormalSQLString(Dialect dialect);
}
