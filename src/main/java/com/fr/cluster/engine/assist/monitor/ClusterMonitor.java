package com.fr.cluster.engine.assist.monitor;

import com.fr.cluster.core.ClusterNode;

import java.util.List;

/**
 * 集群监控
 */
public interface ClusterMonitor {
    /**
     * 针对某个节点自身进行监控
     */
    void monitorSelf();

    /**
     * 针对某一个节点Remote状态进行监控
     *
     * @param node 节点
     */
    void monitor(ClusterNode node);

    /**
     * 针对所有的节点进行监控
     */
    void monitorAll();

    /**
     * 监控者通知异常
     *
     * @param templateId 模板id
     * @param args       参数
     */
    void inform(String templateId, List<String> args);

    /**
     * 是否存在问题
     *
     * @return 存在问题true 反之false
     */
    boolean existProblem();

    /**
     * 重置状态
     */
    void reset();
}
