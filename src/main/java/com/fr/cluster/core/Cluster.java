/*
 * Entry point to a cluster: it exposes configuration, a mode flag, the lock factory, the current
 * node view and an event trigger limited by a node filter, plus setters that update a node's name,
 * IP and HTTP port by node id.
 */
package com.fr.cluster.core;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.event.EventTrigger;
import com.fr.stable.Filter;

/**
 * 集群.
 *
 */
public interface Cluster {

    /**
     * @return 返回集群配置信息
     */
    ClusterConfig getConfig();

    /**
     * @return 返回是否是集群模式
     */
    boolean isClusterMode();

    /**
     * @return 返回集群锁工厂
     */
    ClusterLockFactory getLockFactory();

    /**
     * @return 返回集群的视图
     */
    ClusterView getView();

    /**
     * @return 返回集群事件触发器
     */
    EventTrigger getClusterEventTrigger(Filter<ClusterNode> filter);

    void setNodeName(String nodeId, String name);

    void setNodeIP(String nodeId, String ip);

    void setNodeHttpPort(String nodeId, int port);
}
