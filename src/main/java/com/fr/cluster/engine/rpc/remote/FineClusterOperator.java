/*
 * Lazily created singleton that answers the cluster-mode query by asking ClusterBridge on every
 * call.
 */
package com.fr.cluster.engine.rpc.remote;

import com.fr.cluster.ClusterBridge;

public class FineClusterOperator implements ClusterOperator {

    /**
     * Volatile so that a thread which sees a non-null value at the unlocked first check also sees
     * a fully built object.
     */
    private static volatile FineClusterOperator instance;

    public static FineClusterOperator getInstance() {
        if (instance == null) {
            //双重取锁
            synchronized (FineClusterOperator.class) {
                if (instance == null) {
                    instance = new FineClusterOperator();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isCluster() {
        return ClusterBridge.isClusterMode();
    }
}
