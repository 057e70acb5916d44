/*
 * Base for custom registration certificate providers, supplying API level 1 and layer index -1 so
 * subclasses add only the registration logic.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.CustomRegProvider;
import com.fr.stable.fun.mark.API;

@API(level = 1)
/**
 * 自定义注册证书提供接口，如果不需要定制，建议使用该类进行继承
 */
public abstract class AbstractCustomRegProvider implements CustomRegProvider {

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }
}
