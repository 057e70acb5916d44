package com.fr.cluster.engine.core.transport.context;

import com.fr.cluster.message.ClusterConnectionFactory;

/**
 * 集群消息中心，提供消息发送器和消息接收器仓库
 *
 */
public interface ClusterContext extends ClusterConnectionFactory {

    /**
     * 获取服务端发送器
     *
     * @return 发送器
     */
    ClusterMessageSender getMessageSender();

    /**
     * 获取本地消息接收器仓库
     *
     * @return 接收器
     */
    ClusterMessageReceiverRepo getReceiverRepo();
}
