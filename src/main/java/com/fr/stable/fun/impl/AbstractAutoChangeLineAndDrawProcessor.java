/*
 * Base for auto line-wrap and scaling processors, fixing API level 1 and layer index -1 so
 * subclasses implement only the processing methods.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.AutoChangeLineAndDrawProcess;
import com.fr.stable.fun.mark.API;

/**
 * 自动换行和缩放处理
 */
@API(level = 1)
public abstract class AbstractAutoChangeLineAndDrawProcessor implements AutoChangeLineAndDrawProcess {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
