package com.fr.io.base.provider;

/**
 * 仓库信息提供
 */
public interface RepositoryInfoProvider {
    /**
     * 获取仓库名称
     *
     * @return 仓库名称
     */
    String getRepoName();

    /**
     * 设置仓库名称
     */
    void setRepoName(String repoName);

    /**
     * 获取仓库所属的类型
     *
     * @return 仓库所属类型
     */
    String getIdentity();

    /**
     * 获取工作目录
     *
     * @return 工作目录
     */
    String getWorkRoot();

    /**
     * 返回磁盘使用是否更准确
     *
     * @return 磁盘使用是否更准确
     */
    boolean isAccurateDiskSize();
}
