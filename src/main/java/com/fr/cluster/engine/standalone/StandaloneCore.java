/*
 * Single-machine Cluster that reports cluster mode as off. It serves the shared cluster config, a
 * lock factory owned by this instance and a fixed one-node view. Events sent to the cluster go
 * straight to the local EventDispatcher. The node-metadata setters do nothing, because the lone
 * node takes its data from the local machine.
 */
package com.fr.cluster.engine.standalone;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.core.Cluster;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.EventTrigger;
import com.fr.event.Null;
import com.fr.stable.Filter;

/**
 * standalone模式下提供可用入口，事件只在本地分发
 */
public class StandaloneCore implements Cluster {
    /**
     * Created per core instance, so two StandaloneCore objects hand out unrelated locks for the
     * same id.
     */
    private final ClusterLockFactory LOCK_FACTORY = new StandaloneLockFactory();
    private final StandaloneView VIEW = new StandaloneView();

    @Override
    public ClusterConfig getConfig() {
        return FineClusterConfig.getInstance();
    }

    @Override
    public boolean isClusterMode() {
        return false;
    }

    @Override
    public ClusterLockFactory getLockFactory() {
        return LOCK_FACTORY;
    }

    @Override
    public ClusterView getView() {
        return VIEW;
    }

    @Override
    public EventTrigger getClusterEventTrigger(Filter<ClusterNode> nodeFilter) {
        // The node filter is ignored, since only the local node exists; each fire and asyncFire
        // goes to the matching EventDispatcher method in this process.
        return new EventTrigger() {
            @Override
            public void fire(Event<Null> event) {
                EventDispatcher.fire(event);

            }

            @Override
            public <T> void fire(Event<T> event, T t) {
                EventDispatcher.fire(event, t);
            }

            @Override
            public void asyncFire(Event<Null> event) {
                EventDispatcher.asyncFire(event);
            }

            @Override
            public <T> void asyncFire(Event<T> event, T t) {
                EventDispatcher.asyncFire(event, t);
            }
        };
    }

    @Override
    public void setNodeName(String nodeId, String name) {
        // 单节点不设置
    }

    @Override
    public void setNodeIP(String nodeId, String ip) {
        // 单节点不设置
    }

    @Override
    public void setNodeHttpPort(String nodeId, int port) {
        // 单节点不设置
    }
}
