/*
 * Base for paged query processors with API level 1, layer index -1 and a public clone delegating
 * to Object.clone. The count query defaults to the empty string, and setCountQuery discards its
 * argument, so getCountQuery keeps returning "" until a subclass overrides both methods.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.DataQueryProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 分页查询支持实现该类
 */
@API(level = 1)
public abstract class AbstractDataQueryProcessor implements DataQueryProcessor {

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 业务实现其他SQL语句时，例如 count语句
     */
    @Override
    public String getCountQuery() {
        return "";
    }

    /**
     * 业务实现其他SQL语句时，例如 count语句
     */
    @Override
    public void setCountQuery(String countQuery) {

    }
}
