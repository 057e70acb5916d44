package com.fr.io.base.provider;

import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.listener.ListenerProvider;
import com.fr.io.repository.ResourceRepository;

import java.util.Set;

/**
 * 仓库管理器提供器
 */
public interface RepositoryManagerProvider extends ListenerProvider {
    /**
     * 切换仓库
     *
     * @param repoName 仓库名
     */
    void switchTo(String repoName) throws RepositoryException;

    /**
     * 屏蔽仓库
     *
     * @param repoName 仓库名
     */
    void mask(String repoName) throws RepositoryException;

    /**
     * 挂载仓库
     *
     * @param repoName 仓库名
     */
    void attach(String repoName) throws RepositoryException;

    /**
     * 卸载仓库
     *
     * @param repoName 仓库名
     */
    void alternate(String repoName) throws RepositoryException;

    /**
     * 废弃仓库
     *
     * @param repoName 仓库名
     */
    void discard(String repoName) throws RepositoryException;

    /**
     * 获得当前活动仓库
     *
     * @return 当前仓库
     */
    ResourceRepository getCurrent();

    /**
     * 获得指定仓库
     *
     * @param repoName 仓库名
     * @return 指定仓库
     */
    ResourceRepository get(String repoName);

    /**
     * 获取全部仓库
     *
     * @return 全部已注册仓库集合
     */
    Set<String> getServiceRepos();
}
