/*
 * Installs single-node implementations of the cluster core, member detector, publish center,
 * member store and shared memory store into ClusterBridge when the module starts, and sets all
 * five back to null when it stops.
 */
package com.fr.cluster.engine.activator.standalone;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.core.StandaloneSharedMemoryStore;
import com.fr.cluster.engine.standalone.StandaloneCore;
import com.fr.cluster.engine.standalone.StandaloneMemberDetector;
import com.fr.cluster.engine.standalone.StandaloneMemberMemoryStore;
import com.fr.cluster.engine.standalone.StandaloneMemberPublishCenter;
import com.fr.module.Activator;

/**
 * 单机情况下bridge不需要指向真正的集群实现，注入单机的实现
 */
public class StandaloneModeActivator extends Activator {

    @Override
    public void start() {
        // Each setter replaces one bridge slot, so callers of ClusterBridge get these local
        // objects until stop runs.
        ClusterBridge.setCluster(new StandaloneCore());
        ClusterBridge.setMemberDetector(new StandaloneMemberDetector());
        ClusterBridge.setMemberPublishCenter(new StandaloneMemberPublishCenter());
        ClusterBridge.setMemberStore(new StandaloneMemberMemoryStore());
        ClusterBridge.setSharedMemoryStore(new StandaloneSharedMemoryStore());
    }

    @Override
    public void stop() {
        // After stop, the bridge holds null in all five slots until start is called again.
        ClusterBridge.setCluster(null);
        ClusterBridge.setMemberDetector(null);
        ClusterBridge.setMemberPublishCenter(null);
        ClusterBridge.setMemberStore(null);
        ClusterBridge.setSharedMemoryStore(null);
    }
}
