package com.fr.workspace.connect;

/**
 * 连接器
 *
 */
public interface WorkspaceConnector {
    /**
     * 测试连接
     *
     * @param info 连接信息
     * @return 连接是否可用
     * @throws Exception 测试过程发生的异常
     */
    boolean testConnection(WorkspaceConnectionInfo info) throws Exception;

    /**
     * 连接到远程
     * 根据传入的信息，远程连接一个服务端并获得一个远程工作空间的客户端
     *
     * @param info 连接信息
     * @return 新的工作空间客户端
     * @throws Exception 连接过程发生的异常
     */
    WorkspaceClient connect(WorkspaceConnectionInfo info) throws Exception;
}
