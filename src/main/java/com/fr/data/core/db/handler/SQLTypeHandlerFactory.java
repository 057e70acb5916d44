package com.fr.data.core.db.handler;

/**
 * 由方言构造, 按 SQL 类型给出读写值的处理者
 */
public interface SQLTypeHandlerFactory {

    /**
     * @param type java.sql.Types 中的类型
     * @return 该类型的处理者
     */
    SQLTypeHandler getTypeHandler(Integer type);
}
