/*
 * Base for RequestParameterCollector implementations. It supplies API level 1, as in its @API
 * annotation, and layer index -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.RequestParameterCollector;
import com.fr.stable.fun.mark.API;

/**
 * Provider可以收集HTTP请求中的参数的值，指定是什么类型参数
 *
 */
@API(level = 1)
public abstract class AbstractRequestParameterCollector implements RequestParameterCollector {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
