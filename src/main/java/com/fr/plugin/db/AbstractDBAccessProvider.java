package com.fr.plugin.db;

import com.fr.stable.fun.mark.API;

/**
 * 插件需要提供的数据库扩展
 */
@API(level = 1)
public abstract class AbstractDBAccessProvider extends com.fr.db.fun.impl.AbstractDBAccessProvider {

}
