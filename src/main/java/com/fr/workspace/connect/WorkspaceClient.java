package com.fr.workspace.connect;

import com.fr.workspace.pool.WorkObjectPool;

/**
 * 工作空间客户端
 * 客户端即能够连接远程工作空间，也能连接本地工作空间
 * 客户端包含了实际的WorkspaceConnection
 *
 */
public interface WorkspaceClient {
    /**
     * 获取工作对象接口，通过这些工作对象，已经将客户端与相应的服务端工作原料（文件，数据库表，插件列表）桥接起来，使用来自客户端的工作对象可以
     * 使用来自服务端的工作资源
     *
     * @return 返回工作对象
     */
    WorkObjectPool getPool();

    /**
     *  获取客户端连接
     *  @return 返回客户端连接对象
     */
    WorkspaceConnection getConnection();

    /**
     * 客户端在不需后关闭
     */
    void close();
}
