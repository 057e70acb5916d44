package com.fr.cluster.engine.core.transport.context;

/**
 * 消息接收器仓
 *
 * 存储对应ID的消息接收器
 *
 */
public interface ClusterMessageReceiverRepo {

    /**
     * 交给仓库统一进行内存管理
     * @param receiver 消息接收器
     */
    void save(ClusterMessageReceiver receiver);

    /**
     * 根据ID获取消息接收器
     * @param ID 消息接收器ID
     * @return 消息接收器
     */
    ClusterMessageReceiver get(String ID);

}
