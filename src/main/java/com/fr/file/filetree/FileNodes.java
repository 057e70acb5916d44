package com.fr.file.filetree;

import com.fr.base.extension.FileExtension;
import com.fr.workspace.base.WorkspaceAPI;

/**
 * 相关文件操作的方法需要注意的是有些方法可能只对远程有效
 * <p/>
 * 对于FileNode有两种约定:
 * envPath: 为相对于环境基础路径的路径，对于远程环境可能为："/jol/UserDesk/xxx"
 * Name:    为相对于目录的名称，对于文件："ProductList.cpt", 对于目录为："jol"
 * <p/>
 */

@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_File_Nodes")
public interface FileNodes {

    /**
     * 返回支持的文件类型
     */
    public String[] getSupportedTypes();

    /**
     * 该目录下所有文件
     *
     * @param path envPath
     */
    public FileNode[] list(String path);
    
    /**
     * recursive = true，则递归查找所有文件
     * @param path envPath
     */
    public FileNode[] list(String path, boolean recursive);

    /**
     * 获取工程根路径下所有文件
     *
     * @param path envPath
     */
    public FileNode[] listWebRootFile(String path);

    /**
     * 找寻一个路径下特定扩展名的文件
     *
     * @param path   envPath
     * @param extent 扩展名
     */
    public FileNode[] list(String path, FileExtension extent);

    /**
     * 找寻一个路径下特定扩展名的文件
     *
     * @param path    envPath
     * @param extents 扩展名
     */
    public FileNode[] list(String path, FileExtension[] extents);

    /**
     * path路径下所有扩展名的文件或者文件夹
     *
     * @param path              envPath
     * @param extent            扩展名
     * @param displayItemFilter true则递归查找所有文件
     */
    public FileNode[] list(String path, FileExtension extent, boolean displayItemFilter);

    /**
     * path路径下所有扩展名的文件或者文件夹
     *
     * @param path              envPath
     * @param extents           扩展名
     * @param displayItemFilter true则递归查找所有文件
     */
    public FileNode[] list(String path, FileExtension[] extents, boolean displayItemFilter);
    
    /**
     * path路径下内容包含关键词的文件
     *
     * @param key               关键词
     * @param path              envPath
     * @param extents           扩展名
     * @param displayItemFilter true则递归查找所有文件
     */
    public FileNode[] filterFiles(String key, String path, FileExtension[] extents, boolean displayItemFilter);

}
