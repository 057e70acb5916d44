package com.fr.cluster.engine.core.transport.context;

import com.fr.cluster.core.ClusterNode;
import com.fr.third.jgroups.blocks.RequestOptions;

import java.util.Map;

/**
 * 集群消息发送器
 *
 */
public interface ClusterMessageSender {

    /**
     * 向集群内单个节点发送消息
     *
     * @param node            节点地址对象
     * @param messageReceiver 消息接受器
     * @param message         消息体
     * @param requestOptions  请求选项
     * @return 回复
     */
    ClusterMessage sendWithoutCheck(ClusterNode node, ClusterMessageReceiver messageReceiver, ClusterMessage message, RequestOptions requestOptions) throws Exception;

    /**
     * 向集群内单个节点发送消息，发送前进行检查
     */
    ClusterMessage sendWithCheck(ClusterNode node, ClusterMessageReceiver messageReceiver, ClusterMessage message, RequestOptions requestOptions) throws Exception;

    /**
     * 向集群内的所有节点群发消息
     *
     * @param messageReceiver 消息接受器
     * @param message         消息体
     * @param requestOptions  请求选项
     * @return 回复 {组播回复Map}
     */
    Map<ClusterNode, ClusterMessage> castWithoutCheck(ClusterMessageReceiver messageReceiver, ClusterMessage message, RequestOptions requestOptions) throws Exception;


    /**
     * 向集群内的所有节点群发消息，发送前进行检查
     */
    Map<ClusterNode, ClusterMessage> castWithCheck(ClusterMessageReceiver messageReceiver, ClusterMessage message, RequestOptions requestOptions) throws Exception;


    /**
     * 向集群内单个节点发送异步消息
     *
     * @param node            节点地址对象
     * @param messageReceiver 消息接受器
     * @param message         消息体
     * @param requestOptions  请求选项
     * @param callback        回调函数
     */
    void send(ClusterNode node, ClusterMessageReceiver messageReceiver, ClusterMessage message, RequestOptions requestOptions, Callback callback) throws Exception;

    /**
     * 向集群内所有节点发送异步消息
     *
     * @param messageReceiver 消息接受器
     * @param message         消息体
     * @param requestOptions  请求选项
     * @param callback        回调函数
     */
    void cast(ClusterMessageReceiver messageReceiver, ClusterMessage message, RequestOptions requestOptions, CastCallback callback) throws Exception;

    /**
     * 异步发送回调
     *
     */
    interface Callback {
        /**
         * Runs with the single reply to an asynchronous send; a thrown exception propagates out of
         * done.
         */
        void done(ClusterMessage response) throws Exception;
    }

    /**
     * Runs once for an asynchronous cast, with the replies keyed by node.
     */
    interface CastCallback {
        void done(Map<ClusterNode, ClusterMessage> responses) throws Exception;
    }

}
