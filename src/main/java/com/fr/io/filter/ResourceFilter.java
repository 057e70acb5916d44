/*
 * Shared filter accepting paths ResourcePaths.isResource recognises; built at class load, so the
 * inherited repository is whatever was current then.
 */
package com.fr.io.filter;

import com.fr.io.base.ResourcePaths;

public class ResourceFilter extends BaseFilter {

    private volatile static ResourceFilter instance;

    public static ResourceFilter getInstance() {
        return instance;
    }

    static {
        instance = new ResourceFilter();
    }

    @Override
    public boolean accept(String s) {
        return ResourcePaths.isResource(s);
    }

}
