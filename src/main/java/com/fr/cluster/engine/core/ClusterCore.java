/*
 * Cluster implementation whose only state is a lock factory and an RPC context, both set after
 * construction by the builder. The view, config and event triggers come from other singletons.
 * Updates to node name, IP and HTTP port are not applied here; each is fired as a local event
 * carrying a (nodeId, value) pair. isClusterMode always returns true.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.core.Cluster;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.base.event.ClusterEventTrigger;
import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.event.EventDispatcher;
import com.fr.event.EventTrigger;
import com.fr.stable.Filter;
import com.fr.stable.collections.combination.Pair;

public final class ClusterCore implements Cluster {

    /**
     * Volatile so values from the setters are visible to other threads; it stays null when the
     * builder skipped lock setup.
     */
    private volatile ClusterLockFactory lockFactory;

    /**
     * Stays null when the builder was run with buildRpc false.
     */
    private volatile ClusterContext clusterContext;

    public void setLockFactory(ClusterLockFactory lockFactory) {
        this.lockFactory = lockFactory;
    }

    public ClusterContext getClusterContext() {
        return this.clusterContext;
    }

    public void setClusterContext(ClusterContext clusterContext) {
        this.clusterContext = clusterContext;
    }

    /**
     * Needs a lock factory to have been set; it calls clear on it directly, with no null check.
     */
    public void destroy() {
        this.lockFactory.clear();
    }

    @Override
    public ClusterConfig getConfig() {
        return FineClusterConfig.getInstance();
    }

    @Override
    public boolean isClusterMode() {
        return true;
    }

    @Override
    public ClusterLockFactory getLockFactory() {
        return this.lockFactory;
    }

    @Override
    public ClusterView getView() {
        return ClusterMemberModule.getClusterView();
    }

    @Override
    public EventTrigger getClusterEventTrigger(Filter<ClusterNode> filter) {
        // Each call builds a new trigger; a null filter means all nodes.
        return new ClusterEventTrigger(filter);
    }

    @Override
    public void setNodeName(String nodeId, String nodeName) {
        EventDispatcher.fire(ClusterCommand.UPDATE_NODE_NAME, new Pair<>(nodeId, nodeName));
    }

    @Override
    public void setNodeIP(String nodeId, String nodeIP) {
        EventDispatcher.fire(ClusterCommand.UPDATE_NODE_IP, new Pair<>(nodeId, nodeIP));
    }

    @Override
    public void setNodeHttpPort(String nodeId, int nodePort) {
        // The port is boxed into a Pair<String, Object> for the event payload.
        EventDispatcher.fire(ClusterCommand.UPDATE_NODE_PORT, new Pair<String, Object>(nodeId, nodePort));
    }

}
