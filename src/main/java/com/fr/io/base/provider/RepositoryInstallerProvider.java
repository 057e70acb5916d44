package com.fr.io.base.provider;

import com.fr.io.context.info.InstalledComponent;
import com.fr.io.context.info.RepositoryProfile;

import java.util.Map;

/**
 * 仓库安装接口
 */
public interface RepositoryInstallerProvider {
    /**
     * 安装
     *
     * @param profile 资源库信息
     * @return 安装结果
     */
    InstalledComponent install(RepositoryProfile profile);

    /**
     * 卸载
     *
     * @param repoName 仓库名
     */
    void uninstall(String repoName);

    /**
     * 获取全部已安装内容
     *
     * @return 已安装资源库集合
     */
    Map<String, InstalledComponent> findAll();

    /**
     * 获取仓库已安装内容
     *
     * @return 安装内容
     */
    InstalledComponent find(String repoName);
}
