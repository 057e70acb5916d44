package com.fr.cluster.core;

public interface MemberPublishCenter {

    /**
     * The timeout is in the caller's units; the shown no-op implementation ignores it.
     */
    void publish(String key, String message, long timeout);

    void publish(String key, String msg);

    void removeMessage(String key);

    /**
     * 查询key对应的发布消息.
     *
     * @param key 查询的key
     * @param nodeID 当前节点ID
     * @return 结果
     */
    String getPublishMessage(String key, String nodeID);

    void start();

    void stop();
}
