/*
 * Base class for state service components. It reports the interface's CURRENT_LEVEL, which matches
 * the level in its @API annotation.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.StateServiceComponent;
import com.fr.stable.fun.mark.API;

/**
 * 状态服务组件的基类
 */
@API(level = StateServiceComponent.CURRENT_LEVEL)
public abstract class AbstractStateServiceComponent extends AbstractProvider implements StateServiceComponent {

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }
}
