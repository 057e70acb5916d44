package com.fr.base.operator.common;

import com.fr.json.JSONArray;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.SvgProvider;
import com.fr.workspace.base.WorkspaceAPI;

import java.io.File;

/**
 * Deprecated grab-bag of workspace operations: plugin services, compiling, license, REU files, SVG
 * files, template locks and deployment info.
 */
@Deprecated
@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Common_Operator")
public interface CommonOperator {

    /**
     * 执行插件服务操作
     * @param pluginName 服务名
     * @param action 操作
     * @return 操作结果
     */
    String pluginServiceAction(String pluginName, String action);

    /**
     * Starts the named plugin service; hasPluginServiceStarted reports whether it is running.
     */
    void pluginServiceStart(String pluginName);

    /**
     * 编译代码
     * @param sourceCode 源码
     * @return 编译结果
     */
    JavaCompileInfo compile(String sourceCode);

    /**
     * 获取当前许可证名字
     * @return 证书名字
     */
    String getLicenseName();

    /**
     * 插件服务是否已启动
     * @param pluginName 插件名
     * @return 插件服务是否已启动
     */
    boolean hasPluginServiceStarted(String pluginName);

    /**
     * loadREUFile, installREUFile and removeREUFilesByName manage REU files. The boolean results
     * report success.
     */
    String[] loadREUFile();

    boolean installREUFile(File file);

    boolean removeREUFilesByName(String fileName);

    /**
     * Path returned as a plain string.
     */
    String getSharePath();

    /**
     * 获取插件状态
     * @return 插件状态
     */
    JSONArray getPluginStatus();

    /**
     * 获取产品服务的错误信息
     * @return 错误信息
     */
    String getDefaultSolutionTip();

    /**
     * 获取web根目录路径
     * @return web根目录路径
     */
    String getWebRootPath();

    /**
     * 写图片文件
     * @param svgContent 图片内容
     * @return 是否写入成功
     */
    boolean writeSvgFile(SvgProvider svgContent);

    /**
     * 读取图片文件
     * @param svgFilePath 图片路径
     * @return 图片文件
     */
    String[] readPathSvgFiles(String svgFilePath);

    /**
     * 删除某个Lock信息
     * @param filePath 需要删除的filePath
     */
    void unlockTemplate(String filePath);

    /**
     * 查询是否filePath锁定
     * @param filePath 文件路径
     * @return 该路径是否锁定
     */
    boolean fileLocked(String filePath);

    /**
     * 获取应用名
     * @return 应用名
     */
    String getAppName();

    /**
     * 获取设计器版本
     * @return 设计器版本
     */
    String getDesignerVersion();

    /**
     * 是否是war包部署的发布目录
     * @return 是war包部署返回true 反之false
     */
    boolean isWarDeploy();
}
