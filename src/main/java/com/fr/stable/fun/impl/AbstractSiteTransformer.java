/*
 * Base for SiteTransformer implementations. It reports API level 1 and identifies itself by class
 * name.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.SiteTransformer;
import com.fr.stable.fun.mark.API;

/**
 * 扩展点:修改站点相关的设置
 *
 */
@API(level = 1)
public abstract class AbstractSiteTransformer implements SiteTransformer {

    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String transform(String t) {
        // The argument t is discarded, so for example transform("x") returns whatever transform()
        // returns.
        return transform();
    }
}
