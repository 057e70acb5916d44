/*
 * A fallback Workspace, shared as one instance, that WorkContext.getCurrent returns when no
 * workspace is set. It reports itself as local, root, non-war and non-cluster, has no connection
 * or description, and uses the JVM working directory as its path. Work objects come from an
 * in-memory map filled by register; both get variants look up the exact Class key. close does
 * nothing, so switching away from it releases nothing.
 */
package com.fr.workspace.empty;

import com.fr.rpc.ExceptionHandler;
import com.fr.workspace.Workspace;
import com.fr.workspace.connect.WorkspaceConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * EmptyWorkspace
 *
 */
public class EmptyWorkspace implements Workspace {

    private static EmptyWorkspace INSTANCE = new EmptyWorkspace();

    public static EmptyWorkspace getInstance() {
        return INSTANCE;
    }

    /**
     * Keyed by the exact Class passed to register, so an object registered under an implementation
     * class is not found by its interface.
     */
    private final Map<Class<?>, Object> workObjectPool = new HashMap<Class<?>, Object>();

    private EmptyWorkspace() {
    }

    /**
     * 返回当前工作空间的路径，这个路径在不同类型的工作空间上含义不一样。
     * 对于远程工作空间来说，他可能代表一个部署路径。
     * 对于归档工作空间来说，它可能代表一个实际存储路径
     *
     * @return 返回当前工作空间的路径。
     */
    @Override
    public String getPath() {
        // The JVM's working directory as recorded in the "user.dir" system property.
        return System.getProperty("user.dir");
    }

    /**
     * 返回当前工作空间的一个描述
     *
     * @return 空工作空间没有描述，返回null
     */
    @Override
    public String getDescription() {
        return null;
    }

    /**
     * 返回是否为war包发布
     *
     * @return 如果为war发布，返回true
     */
    @Override
    public boolean isWarDeploy() {
        return false;
    }

    /**
     * 当前工作空间是否为本地工作空间
     *
     * @return 本地工作空间返回{@code true}
     */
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
        return false;
    }

    @Override
    public WorkspaceConnection getConnection() {
        // Null follows the descriptor's convention for a standalone workspace.
        return null;
    }

    /**
     * 获取工作对象
     *
     * @param clazz 工作对象的Class对象
     * @return 返回工作对象
     */
    @Override
    public <T> T get(Class<T> clazz) {
        // Returns null for an unregistered class; the cast is unchecked, so a mismatched
        // registration surfaces as a ClassCastException where the caller uses the result.
        return (T) workObjectPool.get(clazz);
    }

    /**
     * 获取工作对象
     *
     * @param clazz   工作对象的Class对象
     * @param handler rpc异常处理器
     * @return 返回工作对象
     */
    @Override
    public <T> T get(Class<T> clazz, ExceptionHandler handler) {
        // The handler is ignored because the lookup is purely local.
        return get(clazz);
    }

    /**
     * 回收工作空间持有的资源
     */
    @Override
    public void close() {

    }

    /**
     * Replaces any earlier object for the same class; the method is not part of Workspace, so
     * callers need the concrete type.
     */
    public void register(Class<?> clazz, Object instance) {
        this.workObjectPool.put(clazz, instance);
    }
}
