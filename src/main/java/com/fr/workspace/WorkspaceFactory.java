package com.fr.workspace;

/**
 * Workspace的生产工厂，负责根据给出的路径new出Workspace
 */
public interface WorkspaceFactory {

    /**
     * 新建一个Workspace对象
     * @param path  路径
     * @return 新建的Workspace对象
     */
    Workspace build(String path);
}
