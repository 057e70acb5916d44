/*
 * Base class for cluster forwarding plugins. It reports the interface's CURRENT_LEVEL, which
 * matches the level in its @API annotation.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ClusterForwardProvider;
import com.fr.stable.fun.mark.API;

/**
 * 集群请求转发的基类
 */
@API(level = ClusterForwardProvider.CURRENT_LEVEL)
public abstract class AbstractClusterForwardProvider extends AbstractProvider implements ClusterForwardProvider {

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }
}
