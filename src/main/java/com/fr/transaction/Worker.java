package com.fr.transaction;

import com.fr.config.Configuration;

/**
 * 事务组件
 */
public interface Worker {

    /**
     * 事务执行
     */
    void run();

    /**
     * @return 事务目标
     */
    Class<? extends Configuration>[] targets();
}
