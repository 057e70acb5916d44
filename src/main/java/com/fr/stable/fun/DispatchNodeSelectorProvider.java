package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * apollo 任务调度选择器
 */
public interface DispatchNodeSelectorProvider<T> extends Mutable {
    /**
     * The mark string differs from the interface name. Keep it as is, because lookups use this
     * exact value.
     */
    String MARK_STRING = "DispatchNodeSelectorProcessor";
    int CURRENT_LEVEL = 1;

    /**
     * 根据指定信息选择一个目前存活的apollo节点
     * @param info
     * @return 节点的唯一标识，将调用的具体目标方法写在这里
     */
    String selectNode(T info);
}
