/*
 * Local workspace rooted at a filesystem path: every service lookup goes through an inner pool
 * that reads FineObjectPool's local map, so only objects registered as Local or Simple are visible
 * here. It reports itself as local, root and not WAR-deployed, asks the cluster bridge whether
 * cluster mode is on, and two instances are equal exactly when their paths are equal.
 */
package com.fr.workspace.engine;

import com.fr.cluster.ClusterBridge;
import com.fr.locale.InterProviderFactory;
import com.fr.rpc.ExceptionHandler;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.Workspace;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.base.FineObjectPool;
import com.fr.workspace.pool.WorkObjectPool;

/**
 * 默认版本的工作空间实现。
 */
public class FineWorkspace implements Workspace {
    private final String path;
    private final WorkObjectPool pool;
    /**
     * A default connection built once per instance; getConnection returns this same object each
     * time.
     */
    private final WorkspaceConnection connection = new WorkspaceConnection();

    FineWorkspace(String path) {
        // Asserts run only with -ea, so otherwise a blank path is accepted without error.
        assert StringUtils.isNotBlank(path);
        this.path = path;
        this.pool = new WorkObjectPool() {
            @Override
            public <T> T get(Class<T> clazz) {
                // Reads the shared map on every call, so registrations added or removed later are
                // seen; a class never registered yields null, and the cast is unchecked.
                return (T) FineObjectPool.getInstance().getLocalPool().get(clazz);
            }

            @Override
            public <T> T get(Class<T> clazz, ExceptionHandler handler) {
                return get(clazz);
            }

            @Override
            public void close() {

            }
        };
    }


    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getDescription() {
        return InterProviderFactory.getProvider().getLocText("Fine-Core_Engine_Local_Workspace");
    }

    @Override
    public <T> T get(Class<T> clazz) {
        return pool.get(clazz);
    }

    @Override
    public <T> T get(Class<T> clazz, ExceptionHandler handler) {
        return get(clazz);
    }

    @Override
    public void close() {

    }

    @Override
    public boolean isWarDeploy() {
        return false;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public boolean isCluster() {
        return ClusterBridge.isClusterMode();
    }

    @Override
    public WorkspaceConnection getConnection() {
        return connection;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FineWorkspace
                && AssistUtils.equals(((FineWorkspace) obj).path, path);
    }
}
