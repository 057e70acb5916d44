/*
 * Puts a replicated store and ClusterDBPersistence behind one ClusterPersistence view. Reads and
 * most writes go to the replicated store under a read-write lock. Name, IP and port updates are
 * written to both stores, and getAll merges both before state processing. Construction adds the
 * replicated store's current node to the DB store if its ID is missing there, so the replicated
 * store must already know its current node. Suspect marking runs without the lock.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.beat.alive.AliveNode;
import com.fr.cluster.engine.member.beat.alive.AliveNodeHelper;
import com.fr.stable.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FineClusterPersistence implements ClusterPersistence {
    /**
     * Shared singleton, so every instance of this class writes to the same DB map.
     */
    private final ClusterDBPersistence DB_PERSISTENCE = ClusterDBPersistence.getInstance();
    private final ReplicatedPersistence REPLICATED_PERSISTENCE;

    /**
     * The lock only orders calls made through this object; calls made directly on either store do
     * not take it.
     */
    private final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    private final Lock READ = LOCK.readLock();
    private final Lock WRITE = LOCK.writeLock();

    public FineClusterPersistence(ReplicatedPersistence replicatedPersistence) {
        this.REPLICATED_PERSISTENCE = replicatedPersistence;
        init();
    }

    private void init() {
        // The cast requires the replicated store to return a FineClusterNode, and a null current
        // node throws at getID.
        FineClusterNode current = (FineClusterNode) REPLICATED_PERSISTENCE.getCurrent();
        if (DB_PERSISTENCE.getNode(current.getID()) == null) {
            DB_PERSISTENCE.addNode(current);
        }
    }

    @Override
    public void updateCurrentNode(ClusterNodeState state) {
        WRITE.lock();
        try {
            REPLICATED_PERSISTENCE.updateCurrentNode(state);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void updateConnectivity(ClusterView connectivity) {
        WRITE.lock();
        try {
            REPLICATED_PERSISTENCE.updateConnectivity(connectivity);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public ClusterNode getNode(String id) {
        READ.lock();
        try {
            return REPLICATED_PERSISTENCE.processNodeState(REPLICATED_PERSISTENCE.getNode(id));
        } finally {
            READ.unlock();
        }
    }

    @Override
    public ClusterNode getCurrent() {
        READ.lock();
        try {
            return REPLICATED_PERSISTENCE.processNodeState(REPLICATED_PERSISTENCE.getCurrent());
        } finally {
            READ.unlock();
        }
    }

    @Override
    public ClusterNode[] getAll() {
        READ.lock();
        try {
            List<ClusterNode> clusterNodeCollection = new ArrayList<>();
            // A node held in both stores appears twice in the list passed to processNodeListState.
            Collections.addAll(clusterNodeCollection, REPLICATED_PERSISTENCE.getAll());
            Collections.addAll(clusterNodeCollection, DB_PERSISTENCE.getAll());
            return REPLICATED_PERSISTENCE.processNodeListState(clusterNodeCollection).toArray(new ClusterNode[0]);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public ClusterNode[] getNodes(Filter<ClusterNode> filter) {
        READ.lock();
        try {
            // Unlike getAll, a filtered lookup reads only the replicated store.
            List<ClusterNode> nodes = Arrays.asList(REPLICATED_PERSISTENCE.getNodes(filter));
            return REPLICATED_PERSISTENCE.processNodeListState(nodes).toArray(new ClusterNode[0]);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public void updateNodeName(String nodeId, String name) {
        WRITE.lock();
        try {
            // Replicated store first, then DB; if the DB update throws, the replicated change
            // stays and the lock is still released.
            REPLICATED_PERSISTENCE.updateNodeName(nodeId, name);
            DB_PERSISTENCE.updateNodeName(nodeId, name);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void updateNodeIp(String nodeId, String ip) {
        WRITE.lock();
        try {
            REPLICATED_PERSISTENCE.updateNodeIp(nodeId, ip);
            DB_PERSISTENCE.updateNodeIp(nodeId, ip);
            // After the IP change, a beat is sent with the current node's ID and IP, even when
            // nodeId names another node.
            ClusterNode current = REPLICATED_PERSISTENCE.getCurrent();
            AliveNodeHelper.beat(new AliveNode(current.getID(), current.getIP()));
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void updateNodeHttpPort(String nodeId, Integer port) {
        WRITE.lock();
        try {
            REPLICATED_PERSISTENCE.updateNodeHttpPort(nodeId, port);
            DB_PERSISTENCE.updateNodeHttpPort(nodeId, port);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void updateNodeTrait(String nodeId, NodeTrait trait) {
        WRITE.lock();
        try {
            // Traits are written only to the replicated store; the DB version of this call has an
            // empty body.
            REPLICATED_PERSISTENCE.updateNodeTrait(nodeId, trait);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void suspect(String currentNodeID) {
        //改动的是分布式缓存数据

        REPLICATED_PERSISTENCE.suspect(currentNodeID);
    }

    @Override
    public void unSuspect(String currentNodeID) {
        // 改动的是分布式缓存数据

        REPLICATED_PERSISTENCE.unSuspect(currentNodeID);
    }

}
