/*
 * Contract for reading, writing and managing a workspace's files and folders by path, so callers
 * behave the same whatever store sits behind it. The buffering output streams in this package
 * write through whichever implementation the workspace context holds.
 */
package com.fr.workspace.resource;

import com.fr.stable.Filter;
import com.fr.workspace.base.WorkspaceAPI;

import java.io.InputStream;

import org.jetbrains.annotations.Nullable;

@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Work_Resource")
public interface WorkResource {

    /**
     * 读文件
     */
    byte[] readFully(String path);

    /**
     * 打开文件
     */
    @Nullable
    InputStream openStream(String path);

    /**
     * 写文件
     */
    void write(String path, byte[] data);

    /**
     * 创建文件
     */
    boolean createFile(String path);

    /**
     * 创建文件夹
     */
    boolean createDirectory(String path);

    /**
     * 删除文件|文件夹
     */
    boolean delete(String path);

    /**
     * 重命名文件|文件夹
     */
    boolean rename(String oldPath, String newPath);

    boolean exist(String path);

    String[] list(String path);

    /**
     * Same listing as the one-argument form, narrowed to the names the filter accepts. The local
     * implementation treats a null filter as accepting every name.
     */
    String[] list(String path, Filter<String> filter);

    boolean isDirectory(String path);

    /**
     * 最后修改时间
     */
    long lastModified(String path);

    /**
     * 获取文件大小
     */
    long length(String path);
}
