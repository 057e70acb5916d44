package com.fr.workspace;

import com.fr.workspace.pool.WorkObjectPool;

/**
 * 定义一个工作空间
 * <p>
 * 一个工作空间可以是:
 * 1. 一个本地的文件夹
 * 2. 远程的一个工作空间
 * 3. 一个压缩包中的工作空间
 * 4. ...
 * <p>
 * 本接口的无状态性应该为协议后续的修改留下契机
 * 工作空间本身不应该关心它自己被关闭了或打开了
 * 后续切换工作空间依赖的是WorkContext
 *
 */
public interface Workspace extends WorkObjectPool, WorkspaceDescriptor {

    /**
     * 返回当前工作空间的一个描述
     * 不应该为空
     *
     * @return 返回一个描述
     */
    String getDescription();

    /**
     * 返回当前工作空间的路径，这个路径在不同类型的工作空间上含义不一样。
     * 对于远程工作空间来说，他可能代表一个部署路径。
     * 对于归档工作空间来说，它可能代表一个实际存储路径
     *
     * @return 返回当前工作空间的路径。
     */
    String getPath();

}
