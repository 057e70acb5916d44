package com.fr.io.base.provider;

/**
 * 可更新
 */
public interface Updatable {
    /**
     * 更新
     *
     * @param repoName 仓库名
     */
    void update(String repoName);
}
