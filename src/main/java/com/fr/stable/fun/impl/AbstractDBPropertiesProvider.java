/*
 * Base for database connection property providers. The provider mark is the concrete subclass's
 * fully qualified class name, and the API level is 1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.DBPropertiesProvider;

/**
 * 数据库连接业务处理
 */
public abstract class AbstractDBPropertiesProvider implements DBPropertiesProvider{

    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }
}
