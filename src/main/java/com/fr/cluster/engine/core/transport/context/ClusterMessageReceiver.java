package com.fr.cluster.engine.core.transport.context;

import com.fr.cluster.message.ClusterServer;

/**
 * 消息接收器
 *
 */
public interface ClusterMessageReceiver extends ClusterServer<ClusterMessage, ClusterMessage> {

    /**
     * 获取消息接收器ID
     * 确保唯一性
     *
     * @return 消息接收器ID
     */
    String getID();

}
