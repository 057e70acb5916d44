package com.fr.workspace;

import com.fr.workspace.connect.WorkspaceConnection;

/**
 * 工作空间描述接口，如果一个工作空间只有只读功能，那么这个工作空间有必要实现这个接口来优化体验
 *
 */
public interface WorkspaceDescriptor {
    /**
     * 返回是否为war包发布
     *
     * @return 如果为war发布，返回true
     */
    boolean isWarDeploy();


    /**
     * 当前工作空间是否为本地工作空间
     *
     * @return 本地工作空间返回{@code true}
     */
    boolean isLocal();

    /**
     * 当前工作空间的权限是否为admin
     *
     * @return admin返回{@code true}
     */
    boolean isRoot();

    /**
     * 当前工作空间是否为集群
     *
     * @return 集群返回{@code true}
     */
    boolean isCluster();

    /**
     * 获取当前工作空间对应的连接句柄
     *
     * @return 对于单机模式的工作空间，返回null;对于远程工作空间，返回连接句柄
     */
    WorkspaceConnection getConnection();
}
