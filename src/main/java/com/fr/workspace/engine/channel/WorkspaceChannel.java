package com.fr.workspace.engine.channel;

import com.fr.workspace.connect.WorkspaceConnection;

/**
 * 工作空间与服务器之间的连接通道
 */
public interface WorkspaceChannel{

    /**
     * 检测工作空间的连接是否可以上
     * @return
     */
    boolean testConnection();

    /**
     * 发送消息到远程工作空间
     *
     * @param bytes 消息内容
     * @return 返回内容
     */
    byte[] send(byte[] bytes);

    /**
     * 获取连接相关信息
     * @return
     */
    WorkspaceConnection getConnection();

    /**
     * 关闭工作空间
     */
    void close();
}
