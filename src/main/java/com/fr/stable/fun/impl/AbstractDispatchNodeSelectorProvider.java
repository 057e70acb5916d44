/*
 * Base for cluster dispatch node selectors over task type T. It fixes API level 1 and a constant
 * provider mark that every subclass shares unless it overrides mark4Provider.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.DispatchNodeSelectorProvider;
import com.fr.stable.fun.mark.API;

/**
 * 集群的分配策略，相同类型的任务，只能有一个节点执行
 */
@API(level = 1)
public abstract class AbstractDispatchNodeSelectorProvider<T> implements DispatchNodeSelectorProvider<T> {
    @Override
    public String mark4Provider() {
        return "DispatchNodeSelectorProcessor";
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }
}
