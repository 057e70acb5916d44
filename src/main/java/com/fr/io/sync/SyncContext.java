/*
 * Holds what the sync machinery shares: the architecture provider, the concrete repository being
 * synced and the cluster sync manager. SyncLayer.construct builds it, and ResourceSyncHelper
 * receives it. The calibration node id lives in ResourceSyncConfig rather than here, so every
 * check reads the current config value and compares it with MachineMarker.currentID(). Changes go
 * through Configurations.update transactions, and an empty id means no node has been chosen.
 */
package com.fr.io.sync;

import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.sync.cluster.ResourceSyncManager;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

/**
 * 文件仓库同步器，为文件仓库之间的同步提供支持，提供集群消息的监听能力。
 * 例如集群跟节点信息同步仓库
 */
public class SyncContext {
    
    private final ResourceSyncManager SYNC_MANAGER;
    
    private final ResourceRepository CONCRETE_REPOSITORY;
    
    private final ResourceArchitectureProvider ARCHITECTURE;
    
    public SyncContext(ResourceArchitectureProvider architecture,
                       ResourceRepository concreteRepository,
                       ResourceSyncManager syncManager) {
        this.ARCHITECTURE = architecture;
        this.SYNC_MANAGER = syncManager;
        this.CONCRETE_REPOSITORY = concreteRepository;
    }
    
    public ResourceRepository getConcreteRepository() {
        return CONCRETE_REPOSITORY;
    }
    
    public ResourceArchitectureProvider getArchitecture() {
        return ARCHITECTURE;
    }
    
    public ResourceSyncManager getSyncManager() {
        return SYNC_MANAGER;
    }
    
    public boolean isCurrentCalibrationNode() {
        return isCalibrationNode(MachineMarker.currentID());
    }
    
    public boolean isCalibrationNode(String nodeId) {
        // nodeId must not be null. While the config holds the empty id, only an empty nodeId
        // matches.
        return nodeId.equals(getCalibrationNode());
    }
    
    public String getCalibrationNode() {
        return ResourceSyncConfig.getInstance().getCalibrationNode();
    }
    
    public void resetCalibrationNode() {
        Configurations.update(new WorkerAdaptor(ResourceSyncConfig.class) {
            @Override
            public void run() {
                // The empty id marks the node as unset. SyncLayer.checkCalibrationNode then lets
                // the next activating node claim it.
                ResourceSyncConfig.getInstance().setCalibrationNode("");
                FineLoggerFactory.getLogger().info("[Resource] Calibration node clear, it will be set once cluster open.");
            }
        });
    }
    
    public void updateCalibrationNode(final String nodeId) {
        // Only the local node can make itself the calibration node. It starts the monitor and
        // stores its id in one config transaction, and nothing happens if it already holds the
        // role. Any other nodeId stops the local monitor without writing config.
        if (MachineMarker.currentID().equals(nodeId)) {
            if (isCurrentCalibrationNode()) {
                FineLoggerFactory.getLogger().info("[Resource]" +
                        "     * @param nodeId\n" +
                        "Current node is already calibration node.");
            } else {
                Configurations.update(new WorkerAdaptor(ResourceSyncConfig.class) {
                    @Override
                    public void run() {
                        getArchitecture().getMonitor().start();
                        ResourceSyncConfig.getInstance().setCalibrationNode(nodeId);
                        FineLoggerFactory.getLogger().info("[Resource] Calibration node is set, it will be set once cluster open.");
                    }
                });
            }
        } else {
            getArchitecture().getMonitor().stop();
            FineLoggerFactory.getLogger().info("[Resource] Current node is already calibration node.");
        }
    }
}
