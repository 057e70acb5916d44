package com.fr.workspace.connect;

/**
 * 消息监听，通过消息分配到对应的工作空间
 *
 */
public interface WorkspaceMessageHandler {

    /**
     * 消息处理
     *
     * @param body 消息内容
     * @return 返回生成的消息
     */
    byte[] handleMessage(byte[] body);
}
