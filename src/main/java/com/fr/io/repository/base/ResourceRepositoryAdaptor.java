/*
 * Holds the repository name and work root that each repository in this hierarchy exposes; the work
 * root stays null when the one-argument constructor is used, until setWorkRoot is called.
 */
package com.fr.io.repository.base;

import com.fr.io.repository.ResourceRepository;

public abstract class ResourceRepositoryAdaptor implements ResourceRepository {


    private String repoName;

    /**
     * Optional; null unless passed to the constructor or set later.
     */
    private String workRoot;

    public ResourceRepositoryAdaptor(String repoName) {
        this.repoName = repoName;
    }

    public ResourceRepositoryAdaptor(String repoName, String workRoot) {
        this.repoName = repoName;
        this.workRoot = workRoot;
    }

    @Override
    public String getRepoName() {
        return repoName;
    }

    @Override
    public void setRepoName(String repoName) {
        this.repoName = repoName;
    }

    @Override
    public String getWorkRoot() {
        return workRoot;
    }

    public void setWorkRoot(String workRoot) {
        this.workRoot = workRoot;
    }
}
