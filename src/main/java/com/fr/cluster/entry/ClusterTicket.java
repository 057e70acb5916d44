package com.fr.cluster.entry;

import com.fr.cluster.core.ClusterNode;

/**
 * 用于接入Cluster层服务的顺序信息
 * 业务模块可实现该接口确保自己在集群建好后，集群的环境信息已准备好
 */
public interface ClusterTicket {

    /**
     * 加入集群前
     */
    void beforeJoin();

    /**
     * 拿到集群工具包时
     */
    void approach(ClusterToolKit toolKit);

    /**
     * 获取到本节点信息时
     */
    void catchUpWith(ClusterNode me);

    /**
     * 加入集群后
     */
    void afterJoin();

    /**
     * 离开集群时
     */
    void onLeft();
}
