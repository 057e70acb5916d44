package com.fr.web.socketio;

import java.util.Set;

/**
 * Sends events to a client and lists online client IDs within a namespace.
 */
public interface WebSocketHelper {

    /**
     * 发事件
     * @param namespace - 命名空间
     * @param eventName - 事件名
     * @param clientID - 指定客户端
     * @param data - 要发的数据
     */
    void sendEvent(String namespace, String eventName, String clientID, Object... data);

    /**
     * 获取所有在线客户端
     * @param namespace - 命名空间
     * @return 所有在线的客户端
     */
    Set<String> getAllClientID(String namespace);
}
