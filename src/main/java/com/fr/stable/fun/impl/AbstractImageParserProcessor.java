/*
 * Base for image parser processors with layer index -1. Its API level comes from CURRENT_LEVEL,
 * which is 1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ImageParserProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractImageParserProcessor implements ImageParserProcessor {

    public static final int CURRENT_LEVEL = 1;

    /**
     * 功能扩展的时候不能越底做bottom之后的逻辑处理
     */
    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }
}
