package com.fr.io.config;

import com.fr.io.context.info.RepositoryProfile;

/**
 * Contract for reading and changing the resource module configuration. ResourceModuleConfig keeps
 * these values in persistent config holders.
 */
public interface ResourceModuleConfigProvider {

    /**
     * 返回当前仓库名
     *
     * @return
     */
    String getRepositoryName();


    /**
     * 设置当前仓库名
     */
    void setRepositoryName(String repositoryName);


    /**
     * 获取工作目录
     *
     * @return
     */
    String getWorkRoot();


    /**
     * 设置工作目录
     */
    void setWorkRoot(String workRoot);


    /**
     * 获取同库服务列表
     *
     * @return
     */
    String[] getFellows();


    /**
     * 添加同库服务
     *
     * @param fellowId
     */
    void addFellow(String fellowId);


    /**
     * 删除同库服务
     *
     * @param fellowId
     */
    void removeFellow(String fellowId);


    /**
     * 删除指定仓库服务
     *
     * @param name
     */
    void removeOption(String name);


    /**
     * 获取仓库服务列表
     *
     * @return
     */
    String[] getOptions();


    /**
     * 添加仓库
     *
     * @param name
     */
    void addOption(String name);


    /**
     * 是否共享仓库
     *
     * @return
     */
    boolean isRepoShared();

    /**
     * 设置是否共享仓库
     *
     */
    void setRepoShared(boolean shared);


    /**
     * 获取保存的Profile, 用于兼容老的安装记录
     * @return
     */
    RepositoryProfile[] getProfiles();


    /**
     * 按Profile添加Install记录, 用于兼容老的安装记录
     * @param profile
     */
    void addProfile(RepositoryProfile profile);


    /**
     * 删除Profile记录
     * @param repoName
     */
    void removeProfile(String repoName);


    /**
     * Reports whether repository content caching is enabled; ResourceModuleConfig defaults it to
     * false.
     */
    boolean isCacheable();


    /**
     * Turns repository content caching on or off for the module.
     */
    void setCacheable(boolean cacheable);
}
