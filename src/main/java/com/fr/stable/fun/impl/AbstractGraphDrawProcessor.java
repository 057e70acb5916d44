/*
 * Base for cell drawing processors that supplies layer index -1 and API level 1, leaving the
 * drawing logic to subclasses.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.GraphDrawProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 针对单元格绘制做一些处理。
 */
@API(level = 1)
public abstract class AbstractGraphDrawProcessor implements GraphDrawProcessor {

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }


}
