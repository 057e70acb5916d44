/*
 * Base for connection pool processors with layer index -1. Its API level comes from CURRENT_LEVEL,
 * which is 2 and matches the class annotation.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 数据库连接池处理
 */
@API(level = 2)
public abstract class AbstractDataSourcePoolProcessor implements DataSourcePoolProcessor{

    public final static int CURRENT_LEVEL = 2;

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
