/*
 * Stores the persistent description of a resource repository in config holders. It keeps the
 * identity that selects the factory, the repository name, a shared flag, and one work root per
 * cluster node; subclasses supply the typed config. suitable checks that a factory is registered
 * for the identity and that the fields are consistent. install hands the profile to
 * ResourceModuleContext, and generateComponent builds an InstalledComponent as seen from the
 * current node. update copies the work root and shared flag from an installed component with the
 * given identity.
 */
package com.fr.io.context.info;

import com.fr.cluster.ClusterBridge;
import com.fr.common.annotations.Open;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.utils.UniqueKey;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.Updatable;
import com.fr.io.config.RepositoryConfig;
import com.fr.io.context.ResourceModuleContext;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 仓库配置，包含相关信息
 *
 */
@Open
public abstract class RepositoryProfile<T extends RepositoryConfig> extends UniqueKey implements Serializable, Updatable {

    /**
     * This value is the key used by ResourceModuleContext.getFactory in suitable and
     * generateComponent.
     */
    @Identifier("identity")
    private Conf<String> identity = Holders.simple("");

    @Identifier("repoName")
    private Conf<String> repoName = Holders.simple("");

    @Identifier("shared")
    private Conf<Boolean> shared = Holders.simple(Boolean.FALSE);

    // 集群支持,无论组件是否共享,都要保存相关的workRoot
    @Identifier("workroots")
    private MapConf<Map<String, String>> workroots = Holders.map(new HashMap<String, String>(), String.class, String.class);

    /**
     * ProfileFactory creates registered subclasses with newInstance, which needs a no-argument
     * constructor, and then fills the fields through the setters.
     */
    public RepositoryProfile() {
    }

    /**
     * 使用资源管理类型、资源名称和资源工作目录生成新的profile对象，默认不同步安装到所有组件
     * @param identity 标识
     * @param repoName   资源名
     * @param workRoot     工作目录
     */
    public RepositoryProfile(String identity, String repoName, String workRoot) {
        init(identity, repoName, workRoot, false);
    }

    /**
     * 使用资源管理类型、资源名称和资源工作目录、配置对象生成新的profile对象，默认不同步安装到所有组件
     * @param identity 标识
     * @param repoName   资源名
     * @param workRoot     工作目录
     * @param config 配置对象
     */
    public RepositoryProfile(String identity, String repoName, String workRoot, T config) {
        init(identity, repoName, workRoot, false);
    }

    /**
     * 使用资源管理类型、资源名称和资源工作目录生成新的profile对象
     * @param identity 标识
     * @param repoName   资源名
     * @param workRoot     工作目录
     * @param shared   是否同步安装到所有组件
     */
    public RepositoryProfile(String identity, String repoName, String workRoot, boolean shared) {
        init(identity, repoName, workRoot, shared);
    }

    /**
     * 使用资源管理类型、资源名称和资源工作目录、配置对象生成新的profile对象
     * @param identity 标识
     * @param repoName   资源名
     * @param workRoot     工作目录
     * @param shared   是否同步安装到所有组件
     * @param config 配置对象
     */
    public RepositoryProfile(String identity, String repoName, String workRoot, boolean shared, T config) {
        init(identity, repoName, workRoot, shared);
    }

    /**
     * shared must be set before setWorkRoot, because setWorkRoot reads isShared to decide whether
     * to overwrite every node's entry.
     */
    private void init(String identity, String repoName, String workRoot, boolean shared) {
        this.identity.set(identity);
        this.repoName.set(repoName);
        this.shared.set(shared);
        setWorkRoot(workRoot);
    }

    /**
     * 获取资源管理类型
     * @return 资源管理类型
     */
    public String getIdentity() {
        return identity.get();
    }

    public void setIdentity(String identity) {
        this.identity.set(identity);
    }

    /**
     * 获取资源名
     * @return 资源名
     */
    public String getRepoName() {
        return repoName.get();
    }

    public void setRepoName(String repoName) {
        this.repoName.set(repoName);
    }

    /**
     * 获取工作目录
     * @return 工作目录
     */
    public String getWorkRoot() {
        // Work roots are keyed by the current cluster node's ID. The node's own entry wins; if it
        // is missing and the profile is shared, any existing entry is used; otherwise the result
        // is null.
        String id = ClusterBridge.getView().getCurrent().getID();
        if (workroots.containsKey(id)) {
            return (String) workroots.get(id);
        } else if (isShared()) {
            //同步安装的,取第一个work root
            Collection<String> roots = workroots.get().values();
            // Returns the first value in the map's iteration order. When the last setWorkRoot ran
            // while shared, all entries hold the same value, so any of them will do.
            for (String root : roots) {
                return root;
            }
        }
        // A non-shared profile with no entry for this node gets null, which validate rejects.
        return null;
    }

    public void setWorkRoot(String workRoot) {
        // Example: entries {A:/x, B:/y} and a call with /z on node C give {A:/z, B:/z, C:/z} when
        // shared, and {A:/x, B:/y, C:/z} when not.
        String id = ClusterBridge.getView().getCurrent().getID();
        //给所有节点设置该work root
        if (isShared()) {
            Set<String> keys = workroots.get().keySet();
            for (String key : keys) {
                workroots.put(key, workRoot);
            }
        }
        workroots.put(id, workRoot);
    }


    /**
     * 是否同步安装到所有组件
     * @return 是否同步安装到所有组件
     */
    public boolean isShared() {
        return shared.get();
    }

    public void setShared(boolean shared) {
        this.shared.set(shared);
    }

    /**
     * 获取配置信息
     * @return 该资源仓库的配置信息
     */
    public abstract T getConfig();

    /**
     * 设置配置信息
     * @param config 配置信息
     */
    public abstract void setConfig(T config);


    /**
     * 拷贝并获取一个RepositoryProfile对象
     * @return 一个RepositoryProfile拷贝
     * @throws CloneNotSupportedException 不被继承拓展的非法拷贝
     */
    public RepositoryProfile<T> clone() throws CloneNotSupportedException {
        // super.clone leaves the copy pointing at this object's holders, so each holder is
        // replaced with its own clone.
        RepositoryProfile<T> profile = (RepositoryProfile<T>) super.clone();
        profile.identity = (Conf<String>) identity.clone();
        profile.repoName = (Conf<String>) repoName.clone();
        profile.shared = (Conf<Boolean>) shared.clone();
        profile.workroots = (MapConf<Map<String, String>>) workroots.clone();
        return profile;
    }

    /**
     * 安装RepositoryProfile
     * @return 已安装的组件
     */
    public InstalledComponent<T> install() {
        return ResourceModuleContext.install(this);
    }

    /**
     * 交叉校验各字段，字段不发生冲突或非法值时返回 true, 否则返回false
     * 如果返回true，可自行调用 install 方法进行安装
     * @return 是否合法
     */
    private boolean validate() {
        // Identity and name must be non-empty. A non-shared profile needs a work root for this
        // node, and a shared one needs at least one node entry.
        if (StringUtils.isEmpty(getIdentity())) {
            return false;
        }
        if (StringUtils.isEmpty(getRepoName())) {
            return false;
        }
        if (!isShared() && StringUtils.isEmpty(getWorkRoot())) {
            return false;
        }
        if (isShared() && workroots.get().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * 检查注册类型是否存在
     * @return 是否合法
     */
    public boolean suitable() {
        // validate runs only when a factory is registered for the identity.
        if (ResourceModuleContext.getFactory(getIdentity()) == null) {
            return false;
        }
        return validate();
    }

    /**
     * 依据已安装组件更新工作目录、共享状态和配置，仓库名保持不变
     * @param identity 注册类型
     */
    public final void update(String identity) {
        // setWorkRoot runs before setShared, so it still uses the old flag. If the profile only
        // now becomes shared, other nodes' entries are not overwritten on this call.
        InstalledComponent installedComponent = ResourceModuleContext.getInstalledComponent(identity);
        setWorkRoot(installedComponent.getWorkRoot());
        setShared(installedComponent.isShared());
        // The config, when present, updates itself from the same identity.
        if (getConfig() != null) {
            getConfig().update(identity);
        }
    }

    /**
     * 依据profile信息生成组件
     * @return 生成的组件
     */
    public final InstalledComponent<T> generateComponent() {
        // The component receives this node's view of the work root, as resolved by getWorkRoot.
        RepositoryFactoryProvider<T> factoryProvider = (RepositoryFactoryProvider<T>) ResourceModuleContext.getFactory(getIdentity());
        return new InstalledComponent<T>(factoryProvider, getRepoName(), getWorkRoot(), isShared());
    }
}
