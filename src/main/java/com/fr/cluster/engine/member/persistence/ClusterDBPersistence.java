/*
 * Keeps a map of cluster nodes keyed by node ID inside a Configuration under the
 * FineClusterPersistence namespace, so entries are stored through the configuration layer. Each
 * add, remove, name, IP and HTTP-port change runs inside Configurations.update with a
 * WorkerAdaptor bound to this class, while reads go straight to the map. Node-state, connectivity,
 * trait and suspect calls have empty bodies here. getCurrent looks up the entry whose key is the
 * ID from MachineMarker.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.Identifier;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.stable.Filter;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterDBPersistence extends Configuration implements ClusterPersistence {
    private static ClusterDBPersistence instance;
    private static final String NAME_SPACE = "FineClusterPersistence";

    /**
     * Maps node ID to node; the key is taken from getID at insert, so adding a node whose ID is
     * already present replaces the old entry.
     */
    @Identifier("nodeMap")
    private final ObjectMapConf<Map<String, FineClusterNode>> nodes = Holders.objMap(new HashMap<>(), String.class, FineClusterNode.class);

    public static ClusterDBPersistence getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ClusterDBPersistence.class);
        }
        return instance;
    }

    @Override
    public String getNameSpace() {
        return NAME_SPACE;
    }


    public void addNode(final FineClusterNode node) {

        Configurations.update(new WorkerAdaptor(ClusterDBPersistence.class) {
            @Override
            public void run() {

                // The node's ID is read when the update runs, so the ID must be set before addNode
                // is called.
                nodes.put(node.getID(), node);
            }
        });
    }

    public void removeNode(final String nodeId) {

        Configurations.update(new WorkerAdaptor(ClusterDBPersistence.class) {
            @Override
            public void run() {
                nodes.remove(nodeId);
            }
        });
    }

    @Override
    public void updateCurrentNode(ClusterNodeState state) {

    }

    @Override
    public void updateConnectivity(ClusterView connectivity) {

    }

    @Override
    public ClusterNode getNode(String id) {
        // Returns null when no node has this ID.
        return nodes.get().get(id);
    }

    @Override
    public ClusterNode getCurrent() {
        // Null if the current machine's ID was never added to the map.
        return getNode(MachineMarker.currentID());
    }

    @Override
    public ClusterNode[] getAll() {
        // Returns a new array, so changing it does not change the stored map.
        return nodes.get().values().toArray(new ClusterNode[0]);
    }

    @Override
    public ClusterNode[] getNodes(Filter<ClusterNode> filter) {
        List<ClusterNode> nodeList = new ArrayList<ClusterNode>();
        ClusterNode[] clusterNodes = getAll();
        for (ClusterNode clusterNode : clusterNodes) {
            if (filter.accept(clusterNode)) {
                nodeList.add(clusterNode);
            }
        }
        return nodeList.toArray(new ClusterNode[0]);
    }

    @Override
    public void updateNodeName(final String nodeId, final String name) {
        Configurations.update(new WorkerAdaptor(ClusterDBPersistence.class) {
            @Override
            public void run() {
                // An unknown ID is skipped without error; the stored node is changed inside the
                // update so the change is committed with it.
                FineClusterNode node = nodes.get().get(nodeId);
                if (node != null) {
                    node.setName(name);
                }
            }
        });
    }

    @Override
    public void updateNodeIp(String nodeId, String ip) {
        Configurations.update(new WorkerAdaptor(ClusterDBPersistence.class) {
            @Override
            public void run() {
                FineClusterNode node = nodes.get().get(nodeId);
                if (node != null) {
                    node.setIP(ip);
                }
            }
        });
    }

    @Override
    public void updateNodeHttpPort(String nodeId, Integer port) {
        Configurations.update(new WorkerAdaptor(ClusterDBPersistence.class) {
            @Override
            public void run() {
                FineClusterNode node = nodes.get().get(nodeId);
                if (node != null) {
                    node.setHttpPort(port);
                }
            }
        });
    }

    @Override
    public void updateNodeTrait(String nodeId, NodeTrait trait) {

    }

    @Override
    public void suspect(String currentNodeID) {

    }

    @Override
    public void unSuspect(String currentNodeID) {

    }
}
