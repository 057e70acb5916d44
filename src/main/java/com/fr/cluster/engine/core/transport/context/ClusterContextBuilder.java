package com.fr.cluster.engine.core.transport.context;

import com.fr.cluster.engine.core.transport.context.components.ClusterMessageDispatcher;
import com.fr.third.jgroups.MembershipListener;
import com.fr.third.jgroups.MessageListener;

/**
 * 集群消息中心构建器
 *
 */
public interface ClusterContextBuilder {

    /**
     * 默认不要求丢弃本地消息
     *
     * @param f 参数
     * @return 消息中心构建器
     */
    ClusterContextBuilder discardOwnMessage(boolean discardOwnMessage);

    /**
     * 默认不要求 push 集群消息时阻塞至 ack，以便进行强同步
     *
     * @param f 参数
     * @return 消息中心构建器
     */
    ClusterContextBuilder forceSyncAll(boolean forceSyncAll);

    /**
     * 设置消息拦截器
     *
     * @param clusterMessageDispatcher 区分消息的拦截器
     * @return 消息中心构建器
     */
    ClusterContextBuilder messageDispatcher(ClusterMessageDispatcher<?> clusterMessageDispatcher);


    /**
     * 设置成员感知监听器
     *
     * @param listener 成员感知监听器
     * @return 消息中心构建器
     */
    ClusterContextBuilder membershipListener(MembershipListener listener);

    /**
     * 设置消息对象监听器
     *
     * @param listener 需要消息对象监听器
     * @return 消息中心构建器
     */
    ClusterContextBuilder messageListener(MessageListener listener);

    /**
     * 构建消息中心
     *
     * @return 消息中心
     */
    ClusterContext build();

}
