/*
 * A profile with no typed config, which ProfileFactory builds when no profile class is registered
 * for an identity. getConfig always returns null and setConfig always throws.
 */
package com.fr.io.context.info;

import com.fr.io.config.RepositoryConfig;

/**
 * Profile简化版本
 *
 */
public class SimpleRepositoryProfile extends RepositoryProfile {

    /**
     * 生成简单profile对象
     * @param identity 标识
     * @param repoName 仓库名
     * @param workRoot 工作目录
     * @return SimpleRepositoryProfile对象
     */
    public static SimpleRepositoryProfile create(String identity, String repoName, String workRoot) {
        SimpleRepositoryProfile profile = new SimpleRepositoryProfile();
        profile.setIdentity(identity);
        profile.setRepoName(repoName);
        // shared is still false here, so only the current node's work-root entry is written.
        profile.setWorkRoot(workRoot);
        return profile;
    }


    @Override
    public RepositoryConfig getConfig() {
        // A null config makes update skip the config step.
        return null;
    }

    @Override
    public void setConfig(RepositoryConfig config) {
        // ProfileFactory's fallback sets only identity, name, shared and work root on this class
        // and never calls this.
        throw new UnsupportedOperationException();
    }
}
