/*
 * Persisted resource-module settings: the active repository name, a work root per cluster node,
 * fellow services, repository options, legacy repository profiles, and the shared and cache flags.
 * One instance is fetched lazily from ConfigContext and then reused. Every value lives in a config
 * holder, so reads and writes go through the configuration framework. Work roots are keyed by the
 * current cluster node ID, which is resolved on the first work-root access and then kept in a
 * field.
 */
package com.fr.io.config;

import com.fr.cluster.ClusterBridge;
import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ResourceModuleConfig extends DefaultConfiguration implements ResourceModuleConfigProvider {
    private static volatile ResourceModuleConfig instance;

    public static ResourceModuleConfig getInstance() {
        // The first call fetches the instance from ConfigContext; later calls return the stored
        // reference.
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ResourceModuleConfig.class);
        }
        return instance;
    }

    /**
     * ID of the cluster node this process runs as, used as the key into workRoots; filled on the
     * first getWorkRoot or setWorkRoot call.
     */
    private String currentId;

    /**
     * 依赖的仓库ID
     */
    private Conf<String> repositoryName = Holders.simple(null);

    /**
     * io操作的工作目录
     */
    private MapConf<Map<String, String>> workRoots = Holders.map(new HashMap<String, String>(), String.class, String.class);

    /**
     * 兼容老的install
     */
    private ObjectMapConf<Map<String, RepositoryProfile>> profiles = Holders.objMap(new HashMap<String, RepositoryProfile>(), String.class, RepositoryProfile.class);

    /**
     * emb, cluster服务列表
     */
    private ColConf<Collection<String>> fellows = Holders.collection(new ArrayList<String>(), String.class);

    /**
     * 仓库服务列表
     */
    private ColConf<Collection<String>> options = Holders.collection(new ArrayList<String>(), String.class);

    /**
     * 是否为共享仓库
     */
    private Conf<Boolean> sharedRepository = Holders.simple(false);

    /**
     * 内容是否启用缓存
     */
    private Conf<Boolean> cacheable = Holders.simple(false);

    @Override
    public String getRepositoryName() {
        return repositoryName.get();
    }

    @Override
    public void setRepositoryName(String repositoryName) {
        this.repositoryName.set(repositoryName);
    }


    @Override
    public String getWorkRoot() {
        if (StringUtils.isEmpty(currentId)) {
            currentId = ClusterBridge.getView().getCurrent().getID();
        }
        // A node with no entry in workRoots gets null back.
        return workRoots.get().get(currentId);
    }

    @Override
    public void setWorkRoot(String workRoot) {
        if (StringUtils.isEmpty(currentId)) {
            currentId = ClusterBridge.getView().getCurrent().getID();
        }
        // Writes only this node's entry, so the work roots of other nodes in the shared map stay
        // as they were.
        workRoots.put(currentId, workRoot);
    }


    @Override
    public String[] getFellows() {
        return fellows.get().toArray(new String[0]);
    }

    @Override
    public void addFellow(String fellowName) {
        // Only adds names that are absent, so this method never adds a duplicate.
        if (!fellows.get().contains(fellowName)) {
            fellows.add(fellowName);
        }
    }

    @Override
    public void removeFellow(String fellowName) {
        fellows.remove(fellowName);
    }

    @Override
    public void removeOption(String option) {
        if (options.get().contains(option)) {
            options.remove(option);
        }
    }

    @Override
    public String[] getOptions() {
        return options.get().toArray(new String[0]);
    }

    @Override
    public void addOption(String name) {
        // Same absent-only rule as addFellow, applied to the repository option list.
        if (!options.get().contains(name)) {
            options.add(name);
        }
    }

    @Override
    public boolean isRepoShared() {
        return sharedRepository.get();
    }

    @Override
    public void setRepoShared(boolean shared) {
        sharedRepository.set(shared);
    }

    @Override
    public RepositoryProfile[] getProfiles() {
        return profiles.get().values().toArray(new RepositoryProfile[0]);
    }

    @Override
    public void addProfile(RepositoryProfile profile) {
        // A profile already stored under the same repository name is updated in place through its
        // update method instead of being replaced; only a new name inserts the given object.
        RepositoryProfile profileInConfig = (RepositoryProfile) profiles.get(profile.getRepoName());
        if (profileInConfig == null) {
            profiles.put(profile.getRepoName(), profile);
        } else {
            profileInConfig.update(profile.getRepoName());
        }
    }

    @Override
    public void removeProfile(String repoName) {
        // Profiles are keyed by repository name, so this removes at most one entry.
        profiles.remove(repoName);
    }

    @Override
    public boolean isCacheable() {
        return cacheable.get();
    }

    @Override
    public void setCacheable(boolean cacheable) {
        this.cacheable.set(cacheable);
    }
}
