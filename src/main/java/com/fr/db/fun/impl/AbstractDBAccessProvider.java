/*
 * Base class for database access plugins; both the annotation and currentAPILevel use
 * DBAccessProvider.CURRENT_LEVEL, so subclasses report the interface's level without overriding
 * it.
 */
package com.fr.db.fun.impl;

import com.fr.db.fun.DBAccessProvider;
import com.fr.stable.fun.impl.AbstractProvider;
import com.fr.stable.fun.mark.API;

/**
 * 数据库扩展的基类：接口版本取 DBAccessProvider 当前的版本
 */
@API(level = DBAccessProvider.CURRENT_LEVEL)
public abstract class AbstractDBAccessProvider extends AbstractProvider implements DBAccessProvider {

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }
}
