/*
 * Base for UnregisteredPageProcessor implementations. It supplies API level 1, as in its @API
 * annotation, and layer index -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.UnregisteredPageProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 接口{@link UnregisteredPageProcessor}的抽象类
 *
 */
@API(level = 1)
public abstract class AbstractUnregisteredPageProcessor implements UnregisteredPageProcessor {


    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
