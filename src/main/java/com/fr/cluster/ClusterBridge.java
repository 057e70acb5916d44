/*
 * Static access point for the cluster and four member services, each held in a settable static
 * field. Every getter or forwarding call checks its field on each call and falls back to the
 * matching Empty* singleton while the field is null. This lets callers work before setup, and a
 * later setter takes effect on the next call. Node settings and cluster queries go to cluster when
 * it is set and to EmptyCluster otherwise.
 */
package com.fr.cluster;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.core.Cluster;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.EmptyCluster;
import com.fr.cluster.core.EmptyMemberDetector;
import com.fr.cluster.core.EmptyMemberPublishCenter;
import com.fr.cluster.core.EmptyMemberStore;
import com.fr.cluster.core.EmptySharedMemoryStore;
import com.fr.cluster.core.MemberDetector;
import com.fr.cluster.core.MemberMemoryStore;
import com.fr.cluster.core.MemberPublishCenter;
import com.fr.cluster.core.SharedMemoryStore;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.event.EventTrigger;
import com.fr.stable.Filter;

public class ClusterBridge {
    /**
     * The cluster is null until setCluster runs, and it is read fresh by every forwarding method,
     * so no result is cached across a change.
     */
    private static Cluster cluster;
    private static MemberDetector memberDetector;
    private static MemberPublishCenter publishCenter;
    private static MemberMemoryStore memberStore;
    private static SharedMemoryStore sharedMemoryStore;

    /**
     * Passing null here sends later calls back to EmptyCluster, because every method tests for
     * null before forwarding.
     */
    public static void setCluster(Cluster cluster) {
        ClusterBridge.cluster = cluster;
    }

    public static ClusterConfig getConfig() {
        if (cluster == null) {
            return EmptyCluster.getInstance().getConfig();
        }
        return cluster.getConfig();
    }

    public static boolean isClusterMode() {
        if (cluster == null) {
            return EmptyCluster.getInstance().isClusterMode();
        }
        return cluster.isClusterMode();
    }

    public static ClusterLockFactory getLockFactory() {
        if (cluster == null) {
            return EmptyCluster.getInstance().getLockFactory();
        }
        return cluster.getLockFactory();
    }

    public static ClusterView getView() {
        if (cluster == null) {
            return EmptyCluster.getInstance().getView();
        }
        return cluster.getView();
    }

    public static EventTrigger getClusterEventTrigger(Filter<ClusterNode> filter) {
        if (cluster == null) {
            return EmptyCluster.getInstance().getClusterEventTrigger(filter);
        }
        return cluster.getClusterEventTrigger(filter);
    }

    /**
     * When no cluster is set, the name goes to EmptyCluster instead, and the early return keeps it
     * from reaching a cluster set later.
     */
    public static void setNodeName(String nodeId, String name) {
        if (cluster == null) {
            EmptyCluster.getInstance().setNodeName(nodeId, name);
            return;
        }
        cluster.setNodeName(nodeId, name);
    }

    public static void setNodeIP(String nodeId, String ip) {
        if (cluster == null) {
            EmptyCluster.getInstance().setNodeIP(nodeId, ip);
            return;
        }
        cluster.setNodeIP(nodeId, ip);
    }

    /**
     * Forwards to setNodeHttpPort on whichever cluster is active, with the same null fallback as
     * the other node setters.
     */
    public static void setNodHttpPort(String nodeId, int port) {
        if (cluster == null) {
            EmptyCluster.getInstance().setNodeHttpPort(nodeId, port);
            return;
        }
        cluster.setNodeHttpPort(nodeId, port);
    }

    /**
     * Returns the EmptyMemberDetector instance until a detector is set, and again after
     * setMemberDetector(null).
     */
    public static MemberDetector getMemberDetector() {
        if (memberDetector == null) {
            return EmptyMemberDetector.getInstance();
        }
        return memberDetector;
    }

    public static void setMemberDetector(MemberDetector detector) {
        memberDetector = detector;
    }

    public static MemberPublishCenter getMemberPublishCenter() {
        if (publishCenter == null) {
            return EmptyMemberPublishCenter.getInstance();
        }
        return publishCenter;
    }

    public static void setMemberPublishCenter(MemberPublishCenter center) {
        publishCenter = center;
    }

    /**
     * The member store and the shared memory store follow the same rule: each falls back to its
     * own Empty* instance while unset.
     */
    public static MemberMemoryStore getMemberStore() {
        if (memberStore == null) {
            return EmptyMemberStore.getInstance();
        }
        return memberStore;
    }

    public static void setMemberStore(MemberMemoryStore store) {
        memberStore = store;
    }

    public static SharedMemoryStore getSharedMemoryStore() {
        if (sharedMemoryStore == null) {
            return EmptySharedMemoryStore.getInstance();
        }
        return sharedMemoryStore;
    }

    public static void setSharedMemoryStore(SharedMemoryStore store) {
        sharedMemoryStore = store;
    }
}
