package com.fr.cluster.engine.core.transport.context;

import com.fr.cluster.message.ClusterClient;

/**
 * 消息管道，集群节点之间的消息通道，接收和发送消息
 *
 */
public interface ClusterChannel<Request, Response> extends ClusterClient<Request, Response>, ClusterMessageReceiver {

}
