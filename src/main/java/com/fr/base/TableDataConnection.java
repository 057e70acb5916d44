package com.fr.base;

import com.fr.data.impl.Connection;

/**
 * 有connection的TableData可以实现这个接口.
 */
public interface TableDataConnection {
    /**
     * 得到Database.
     * @return 数据连接.
     */
    Connection getDatabase();
}
