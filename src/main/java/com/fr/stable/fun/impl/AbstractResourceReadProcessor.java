/*
 * Base for ResourceReadProcessor implementations. It adds needCache, which checks a path against
 * the list returned by cachedResources.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ResourceReadProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 如果想在用户访问web应用中的资源的时候，进行一些其他的操作，请继承这个类
 *
 */
@API(level = 1)
public abstract class AbstractResourceReadProcessor implements ResourceReadProcessor {


    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * The match is exact and case-sensitive, and each listed entry without a leading slash gets
     * one first. For example, entry "js/a.js" becomes "/js/a.js", which matches s "/js/a.js" but
     * not "js/a.js".
     */
    protected boolean needCache(String s) {
        String[] cachedResources = cachedResources();

        for (String resource : cachedResources) {
            if (!resource.startsWith("/")) {
                resource = "/" + resource;
            }
            if (s.equals(resource)) {
                return true;
            }
        }

        return false;
    }
}
