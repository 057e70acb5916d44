/*
 * Static control point that decides which resource components run, starts and stops them through
 * ComponentsLauncher, and tracks progress in one shared build status. build adds the power values
 * of the needed components into one mod and starts them. destroy and rebuildArch work from the
 * components the launcher already collects, and rebuildCache restarts only the non-arch components
 * for a new cache mode. Every status change fires a BUILD_COMPLETED event that carries whether the
 * build is now complete. setCacheMode and setCalibrationNode write configuration inside a
 * transaction and pass the new value to the cluster only when it actually changed.
 */
package com.fr.io;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.event.EventDispatcher;
import com.fr.io.arch.ArchContext;
import com.fr.io.base.events.SyncCacheEvents;
import com.fr.io.base.layer.Component;
import com.fr.io.base.layer.ComponentsLauncher;
import com.fr.io.base.rpc.ClusterResourceAssist;
import com.fr.io.cache.CacheContext;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.cache.config.ResourceCacheConfig;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.sync.SyncContext;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncModuleContext {

    /**
     * NEEDLESS is the starting state and the state after destroy, UNCOMPLETED marks a start, stop
     * or rebuild in progress, and COMPLETED follows a finished start or rebuild.
     */
    enum BuildStatus {
        NEEDLESS, COMPLETED, UNCOMPLETED
    }

    /**
     * Volatile so readers on other threads see each transition; it stays NEEDLESS if build finds
     * nothing to start.
     */
    private static volatile BuildStatus buildStatus = BuildStatus.NEEDLESS;

    public static BuildStatus getBuildStatus() {
        return buildStatus;
    }

    public static boolean isBuildCompleted() {
        return buildStatus == BuildStatus.COMPLETED;
    }

    private static void setBuildStatus(BuildStatus newStatus) {
        SyncModuleContext.buildStatus = newStatus;
        // Listeners get true only for COMPLETED; UNCOMPLETED and NEEDLESS are both reported as
        // false.
        EventDispatcher.fire(SyncCacheEvents.BUILD_COMPLETED, isBuildCompleted());
    }

    public static void build() {
        int powerMod = getInitialMod();
        // A mod of zero means neither caching nor syncing is wanted, so nothing starts, the status
        // is left as it was and no event fires.
        if (powerMod < 1) {
            return;
        }
        setBuildStatus(BuildStatus.UNCOMPLETED);
        ComponentsLauncher.startByMod(powerMod);
        setBuildStatus(BuildStatus.COMPLETED);
    }

    public static void destroy() {
        setBuildStatus(BuildStatus.UNCOMPLETED);
        // Stops what the launcher reports as running, not what the current configuration would
        // build, so components started under an earlier configuration are stopped too.
        ComponentsLauncher.stopByMod(getWorkingMod());
        setBuildStatus(BuildStatus.NEEDLESS);
    }

    /**
     * Adds one power value per wanted component. ARCH is included whenever CACHE or FSYNC is, so a
     * cache mode other than NONE outside cluster mode gives ARCH.power() + CACHE.power().
     */
    private static int getInitialMod() {
        int mod = 0;
        if (shouldBuildArch()) {
            mod += Component.ARCH.power();
        }
        if (shouldCacheResource()) {
            mod += Component.CACHE.power();
        }
        if (shouldSyncResource()) {
            mod += Component.FSYNC.power();
        }
        return mod;
    }

    /**
     * Sums the power of each component the launcher currently collects, giving the mod that
     * stopByMod needs to undo the running set.
     */
    private static int getWorkingMod() {
        int mod = 0;
        for (Component component : ComponentsLauncher.collectComponents()) {
            mod += component.power();
        }
        return mod;
    }

    /**
     * Each accessor casts the entrance of that component's layer; for the arch layer this is null
     * before construct and after destruct.
     */
    public static ArchContext getArchContext() {
        return (ArchContext) ComponentsLauncher.getLayer(Component.ARCH).entrance();
    }

    public static CacheContext getCacheContext() {
        return (CacheContext) ComponentsLauncher.getLayer(Component.CACHE).entrance();
    }

    public static SyncContext getFsyncContext() {
        return (SyncContext) ComponentsLauncher.getLayer(Component.FSYNC).entrance();
    }

    private static boolean shouldCacheResource() {
        return getCacheMode() != CacheMode.NONE;
    }

    private static boolean shouldSyncResource() {
        // File sync is only needed in cluster mode when the nodes do not share one repository.
        return ClusterBridge.isClusterMode() && !ResourceModuleContext.getConfig().isRepoShared();
    }

    private static boolean shouldBuildArch() {
        return shouldCacheResource() || shouldSyncResource();
    }

    /**
     * The AtomicBoolean lets the anonymous worker report whether the mode changed. The cluster
     * call after the transaction runs only in that case, so setting the same mode twice sends
     * nothing.
     */
    public synchronized static void setCacheMode(final CacheMode mode) throws Exception {
        final AtomicBoolean setDone = new AtomicBoolean(false);
        Configurations.update(new WorkerAdaptor(ResourceCacheConfig.class) {
            @Override
            public void run() {
                if (mode != getCacheMode()) {
                    ResourceCacheConfig.getInstance().setMode(mode);
                    setDone.set(true);
                    FineLoggerFactory.getLogger().info("C[Resource] ACHE MODE {} IS SET.", mode);
                } else {
                    FineLoggerFactory.getLogger().info("[Resource] CACHE MODE IS NOT CHANGED.");
                }
            }
        });
        if (setDone.get()) {
            ClusterResourceAssist.getInstance().setCacheMode(mode);
        }
    }

    public synchronized static void setCalibrationNode(final String nodeId) throws Exception {
        // Rejects an id whose node is unknown to the cluster view or not in the Member state,
        // before any configuration is touched.
        if (!checkNodeID(nodeId)) {
            throw new IllegalArgumentException(StringUtils.messageFormat("[Resource] Node {} is not exist or not ready.", nodeId));
        }
        final AtomicBoolean setDone = new AtomicBoolean(false);
        Configurations.update(new WorkerAdaptor(ResourceSyncConfig.class) {
            @Override
            public void run() {
                // Comparing with the stored node keeps a repeated call from writing config or
                // notifying the cluster.
                if (!nodeId.equals(ResourceSyncConfig.getInstance().getCalibrationNode())) {
                    ResourceSyncConfig.getInstance().setCalibrationNode(nodeId);
                    setDone.set(true);
                    FineLoggerFactory.getLogger().info("[Resource] Calibration node {} is set.", nodeId);
                } else {
                    FineLoggerFactory.getLogger().info("[Resource] Calibration node is not changed.");
                }
            }
        });
        if (setDone.get()) {
            ClusterResourceAssist.getInstance().setCalibrationNode(nodeId);
        }
    }

    private static boolean checkNodeID(String nodeID) {
        ClusterNode node = ClusterBridge.getView().getNodeById(nodeID);
        return node != null && node.getState() == ClusterNodeState.Member;
    }

    /**
     * 获取当前缓存模式
     */
    public static CacheMode getCacheMode() {
        return ResourceCacheConfig.getInstance().getMode();
    }

    public static void rebuildCache(CacheMode newMode) {
        setBuildStatus(BuildStatus.UNCOMPLETED);
        // Works on a copy so the launcher's collection is not changed while the target set is
        // adjusted.
        Set<Component> targetComponents = new HashSet<Component>(ComponentsLauncher.collectComponents());
        // remove reports whether ARCH was running, and taking it out here keeps the arch layer
        // alive through the stop below.
        boolean archExisted = targetComponents.remove(Component.ARCH);
        // 停止除Arch外的所有组件
        ComponentsLauncher.stopComponents(targetComponents.toArray(new Component[0]));
        // After the stop the set still holds the other components that were running, and these are
        // restarted below. For NONE the cache is left out; otherwise CACHE is added, and ARCH too
        // if it was not running. Example: with ARCH, CACHE and FSYNC running and newMode NONE,
        // CACHE and FSYNC stop, ARCH is reactivated and only FSYNC starts.
        if (newMode == CacheMode.NONE) {
            targetComponents.remove(Component.CACHE);
        } else {
            if (!archExisted) {
                targetComponents.add(Component.ARCH);
            }
            targetComponents.add(Component.CACHE);
        }
        if (archExisted) {
            // Arch原本已存在时, 重新激活它
            ComponentsLauncher.activateComponents(Component.ARCH);
        }
        ComponentsLauncher.startComponents(targetComponents.toArray(new Component[0]));
        setBuildStatus(BuildStatus.COMPLETED);
    }

    public static void rebuildArch(String nodeID) {
        setBuildStatus(BuildStatus.UNCOMPLETED);
        // Stops and restarts exactly the components that are running, using the same mod for both
        // calls.
        int mod = getWorkingMod();
        ComponentsLauncher.stopByMod(mod);
        ComponentsLauncher.startByMod(mod);
        setBuildStatus(BuildStatus.COMPLETED);
    }
}
