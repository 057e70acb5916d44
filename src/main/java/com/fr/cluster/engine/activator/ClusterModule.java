/*
 * Starts the cluster preparation sub-module first, then either the cluster-mode or the standalone
 * activator. stop stops the cluster-mode activator only while ClusterBridge reports cluster mode,
 * and stops preparation last.
 */
package com.fr.cluster.engine.activator;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.activator.cluster.ClusterModeActivator;
import com.fr.cluster.engine.activator.standalone.StandaloneModeActivator;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.module.Activator;
import com.fr.module.ModuleContext;

/**
 * 集群模块
 */
public class ClusterModule extends Activator {

    @Override
    public void start() {
        //Prepare始终加载
        startSub(ClusterPrepare.class);
        // 在设计器不启动集群
        if (!ModuleContext.isDesignerStartup() && FineClusterConfig.getInstance().isCluster()) {
            startSub(ClusterModeActivator.class);
        } else {
            startSub(StandaloneModeActivator.class);
        }
    }

    @Override
    public void stop() {
        if (ClusterBridge.isClusterMode()) {
            stopSub(ClusterModeActivator.class);
        }
        stopSub(ClusterPrepare.class);
    }
}
