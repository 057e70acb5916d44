/*
 * Reads this node's health from the recorder held by FineModuleHealthFactory and hands it out
 * through one shared instance. The private constructor keeps INSTANCE as the only object of this
 * class.
 */
package com.fr.health.rpc.api.impl;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.health.recorder.FineHealthRecorder;
import com.fr.health.rpc.api.ClusterHealthProvider;

/**
 * 本地实现：从健康记录器读取本节点的健康状况
 */
public class DefaultClusterHealthProvider implements ClusterHealthProvider {

    /**
     * Typed as the interface, so an RPC proxy built over it is returned as the interface.
     */
    public static final ClusterHealthProvider INSTANCE = new DefaultClusterHealthProvider();

    private DefaultClusterHealthProvider() {

    }

    @Override
    public FineHealthDetails[] getNodeHealth() {
        // A missing recorder and a null result both give an empty array, so callers never receive
        // null.
        FineHealthRecorder recorder = FineModuleHealthFactory.getRecorder();
        if (recorder == null) {
            return new FineHealthDetails[0];
        }
        FineHealthDetails[] details = recorder.getHealthDetails();
        return details == null ? new FineHealthDetails[0] : details;
    }
}
