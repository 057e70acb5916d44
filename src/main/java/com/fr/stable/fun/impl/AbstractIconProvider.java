/*
 * Base icon provider with API level 1 and a provider mark equal to the concrete class name.
 * map4Icons returns a new empty HashMap on every call, so a caller that fills one result does not
 * affect later calls.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.IconProvider;
import com.fr.stable.fun.mark.API;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义Icon、和Icon颜色的Provider
 */
@API(level = 1)
public abstract class AbstractIconProvider extends AbstractProvider implements IconProvider{


    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public Map<String, String> map4Icons() {
        return new HashMap<String, String>();
    }

    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }
}
