/*
 * Holds the cluster node table in a replicated map keyed by node ID. Construction resolves this
 * machine's node from properties, then the DB persistence record, then a DB node with matching IP
 * and port. It completes that node, registers it with the beat status service, puts it in the map,
 * persists it and attaches a PersistenceNotification. Each updater edits a node and puts it back.
 * A separate local map overlays Suspend on suspected nodes; unSuspect can fire AfterUnSuspect
 * after counting shared suspect records under a distributed lock.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.event.ClusterLifecycle;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.PortDetectorService;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.collections.FineCollections;
import com.fr.event.EventDispatcher;
import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.StringUtils;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fr.third.jgroups.blocks.ReplicatedHashMap;
import com.fr.third.springframework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * It's a cluster node's persistence layer, execute some basic action on node, like update/delete/find.
 *
 */
public class ReplicatedPersistence implements ClusterPersistence {

    private final ReplicatedHashMap<String, FineClusterNode> nodeMap;
    /**
     * Local and not replicated: it holds per-node state overrides, and only Suspend is ever put.
     * Entries leave through unSuspect or when resetNodeState finds the node gone from the view.
     */
    private final Map<String, ClusterNodeState> nodeState = new HashMap<String, ClusterNodeState>(4);

    public ReplicatedPersistence(ReplicatedHashMap<String, FineClusterNode> nodeMap) {
        this.nodeMap = nodeMap;
        // Runs inside the constructor, so the current node and the notifier are in place before
        // the object is used. Failures are only logged, leaving a partly set-up instance.
        init();
    }

    /**
     * Start current node and add it into cluster node table;
     */
    private void init() {
        try {
            readAndAddCurrentNode();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void readAndAddCurrentNode() {
        FineClusterNode current = searchForCurrent();
        if (current == null) {
            current = createNewCurrentNode();
        }

        // Completion comes before publishing, so the status service, the map and the properties
        // all see the final ID, UUID, port and traits. The notifier is attached last, with this
        // node as its baseline.
        completeCurrentNode(current);
        keepCurrentNodeToStatusService(current);
        addNode(current);
        NodePersistenceUtils.persistNodeToProperties(current);
        nodeMap.addNotifier(new PersistenceNotification(current));
    }

    private FineClusterNode searchForCurrent() {
        // The first non-null source wins, in this order: the properties file, the DB record for
        // the current node, then a DB node that looks like this machine.
        FineClusterNode current = readCurrentNodeFromProp();
        if (current == null) {
            current = findByDBPersistence();
        }
        if (current == null) {
            current = findPossibleCurrentNode();
        }
        return current;
    }

    private FineClusterNode findByDBPersistence() {
        try {
            FineClusterNode get = (FineClusterNode) ClusterDBPersistence.getInstance().getCurrent();
            // Cloned, so the edits made by completeCurrentNode do not touch the object held by
            // ClusterDBPersistence.
            return get == null ? null : get.clone();
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private FineClusterNode findPossibleCurrentNode() {
        ClusterNode[] nodes = ClusterDBPersistence.getInstance().getNodes(new Filter<ClusterNode>() {
            @Override
            public boolean accept(ClusterNode node) {
                // Nodes already keyed in the replicated map are skipped, so only records no live
                // entry claims are candidates.
                return !nodeMap.containsKey(node.getID());
            }
        });
        FineClusterNode clone = null;
        // Each matching node is cloned, given this machine's ID and removed from the DB. If
        // several match, only the last clone is returned.
        for (ClusterNode clusterNode : nodes) {
            FineClusterNode node = (FineClusterNode) clusterNode;
            if (isIPPortIdentical(node)) {
                try {
                    clone = node.clone();
                    clone.setID(MachineMarker.currentID());
                    ClusterDBPersistence.getInstance().removeNode(node.getID());
                } catch (CloneNotSupportedException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return clone;
    }

    /**
     * 用节点上的端口和ip来判断是否是同一台机器：本机ip列表中包含该节点ip，
     * 探测端口不是集群端口，并且与节点的http端口一致。
     *
     * @param node 根据遍历出来的配置节点
     */
    private boolean isIPPortIdentical(final FineClusterNode node) {
        int port = PortDetectorService.getDetectorPort();
        return ClusterEngineUtils.getAllAddresses().contains(node.getIP()) && port != 58312 && node.getHttpPort() == port;
    }

    private FineClusterNode readCurrentNodeFromProp() {
        return NodePersistenceUtils.createNodeFromProperties();
    }

    private void completeCurrentNode(FineClusterNode current) {
        // setID runs before removeNode, so the DB record removed is the one under this machine's
        // ID, not the node's old ID.
        if (!current.getID().equals(MachineMarker.currentID())) {
            current.setID(MachineMarker.currentID());
            ClusterDBPersistence.getInstance().removeNode(current.getID());
        }
        // A new UUID is set on every start, even when a stored node is reused.
        current.setUuid(GeneralUtils.getUUID());
        int port = PortDetectorService.getDetectorPort();
        // The detected port replaces the stored HTTP port unless it equals 58312, in which case
        // the stored port is kept.
        if (port != 58312) {
            current.setHttpPort(port);
        }
        NodeTrait[] traits = NodePersistenceUtils.collectTraits();
        for (NodeTrait trait : traits) {
            current.addTrait(trait);
        }
    }

    private void keepCurrentNodeToStatusService(FineClusterNode current) {
        NodeBeatHelper.getInstance().keepNodeToStatusService(current);
    }

    private FineClusterNode createNewCurrentNode() {
        return FineClusterNode.build(MachineMarker.currentID(), MachineMarker.currentName(),
                PortDetectorService.getDetectorPort(),
                ClusterNodeState.NotStarted);
    }

    @Override
    public void updateCurrentNode(ClusterNodeState status) {
        // The current node must already be in the map, as init puts it there; otherwise get
        // returns null.
        FineClusterNode node = nodeMap.get(MachineMarker.currentID());
        node.setState(status);
        // Putting the node back is what sends the change through the replicated map; the setter
        // alone changes only this object.
        addNode(node);
    }

    private void addNode(FineClusterNode node) {
        nodeMap.put(node.getID(), node);
        FineLoggerFactory.getLogger().error("[Cluster] Update node, id:{}  state:{}.", node.getID(), node.getState().name());
    }

    public void removeNode(String id) {
        nodeMap.remove(id);
    }

    @Override
    public void updateConnectivity(ClusterView view) {
        // Example: a node in the view becomes Member. A node absent from the view becomes
        // NotStarted only if the member detector reports it dead; otherwise its state is left as
        // it was.
        for (FineClusterNode node : nodeMap.values()) {
            String nodeId = node.getID();
            if (view.getNodeById(nodeId) == null) {
                if (!ClusterBridge.getMemberDetector().alive(node)) {
                    FineLoggerFactory.getLogger().info("[Cluster] Node {} is not in latest view, reset it's status to '{}'.",
                            nodeId, ClusterNodeState.NotStarted);
                    node.setState(ClusterNodeState.NotStarted);
                }
            } else {
                FineLoggerFactory.getLogger().info("[Cluster] Node {} is in latest view, reset it's status to '{}'.", nodeId, ClusterNodeState.Member);
                node.setState(ClusterNodeState.Member);
            }
        }
        // 重置掉出集群的节点的调度状态
        resetNodeState(view.listNodes());
    }

    @Override
    public ClusterNode getNode(String id) {
        return nodeMap.get(id);
    }

    @Override
    public ClusterNode getCurrent() {
        return getNode(MachineMarker.currentID());
    }

    @Override
    public ClusterNode[] getAll() {
        return getNodes(Filters.all());
    }

    @Override
    public ClusterNode[] getNodes(Filter<ClusterNode> filter) {
        List<ClusterNode> list = new ArrayList<ClusterNode>();
        // A null filter accepts every node.
        if (filter == null) {
            filter = Filters.all();
        }
        for (ClusterNode node : nodeMap.values()) {
            if (filter.accept(node)) {
                list.add(node);
            }
        }
        return list.toArray(new ClusterNode[0]);
    }

    @Override
    public void updateNodeName(String id, String name) {
        // A blank or unknown ID is ignored without error.
        if (StringUtils.isNotBlank(id) && nodeMap.containsKey(id)) {
            FineClusterNode node = this.nodeMap.get(id);
            node.setName(name);
            addNode(node);
        }
    }

    @Override
    public void updateNodeIp(String id, String ip) {
        if (StringUtils.isNotBlank(id) && nodeMap.containsKey(id)) {
            FineClusterNode node = this.nodeMap.get(id);
            node.setIP(ip);
            addNode(node);
        }
    }

    @Override
    public void updateNodeHttpPort(String id, Integer port) {
        // A null or zero port is ignored, as is a blank or unknown ID.
        if (StringUtils.isNotBlank(id) && port != null && port != 0 && nodeMap.containsKey(id)) {
            FineClusterNode node = this.nodeMap.get(id);
            node.setHttpPort(port);
            addNode(node);
        }
    }

    @Override
    public void updateNodeTrait(String id, NodeTrait trait) {
        if (StringUtils.isNotEmpty(id) && trait != null) {
            // Unlike the other updaters, this has no containsKey check, so the ID must already be
            // a key.
            FineClusterNode node = this.nodeMap.get(id);
            node.addTrait(trait);
            addNode(node);
        }
    }

    /**
     * Null or empty input gives a new empty list; otherwise each node goes through
     * processNodeState in order.
     */
    List<ClusterNode> processNodeListState(List<ClusterNode> list) {
        List<ClusterNode> resultList = new ArrayList<ClusterNode>();
        if (CollectionUtils.isEmpty(list)) {
            return resultList;
        }
        for (ClusterNode node : list) {
            resultList.add(processNodeState(node));
        }
        return resultList;
    }

    ClusterNode processNodeState(ClusterNode node) {
        // With no overrides, the original node objects are returned unchanged.
        if (CollectionUtils.isEmpty(nodeState)) {
            return node;
        }
        FineClusterNode result = (FineClusterNode) node;
        String id = node.getID();
        if (StringUtils.isNotEmpty(id) && nodeState.containsKey(id)) {
            try {
                // The clone carries the override, so the replicated object keeps its real state.
                // Example: with {B: Suspend}, node B comes back as a Suspend clone and node A as
                // itself. If cloning fails, the original node is returned.
                result = ((FineClusterNode) node).clone();
                result.setState(nodeState.get(id));
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
        }
        return result;
    }

    @Override
    public void suspect(String id) {
        FineClusterNode node = nodeMap.get(id);
        // Only a node currently in the Member state is overlaid; the state hub record below is
        // written in every case.
        if (node != null && ClusterNodeState.Member.equals(node.getState())) {
            nodeState.put(id, ClusterNodeState.Suspend);
        }
        try {
            // Records this node's suspicion in the shared state hub under its view ID with the
            // clusterError alias. shouldCatchUpWith later deletes this record and counts what
            // remains.
            getStateHubService().put(ClusterBridge.getView().getCurrentId(), "suspect", new String[]{"clusterError"});
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        }
    }

    @Override
    public void unSuspect(String id) {
        // Proceeds only when the ID is overlaid as Suspend and its replicated node is Member. The
        // map lookup runs last, after a Suspend entry is known to exist.
        if (CollectionUtils.isEmpty(nodeState) || nodeState.get(id) == null || !ClusterNodeState.Suspend.equals(nodeState.get(id))
                || !ClusterNodeState.Member.equals(nodeMap.get(id).getState())) {
            return;
        }
        nodeState.remove(id);
        checkFire(id);
    }

    private void resetNodeState(List<ClusterNode> list) {
        List<String> nodeIds = new ArrayList<String>();
        for (ClusterNode node : list) {
            nodeIds.add(node.getID());
        }
        // Keeps overrides only for IDs still in the view. Example: with {A, B} and a view listing
        // A, B's entry is dropped.
        nodeState.entrySet().removeIf(entry -> !nodeIds.contains(entry.getKey()));
    }

    private void checkFire(String id) {
        // Goes on only when no override remains at all, that is, when the last suspended node has
        // just been cleared.
        if (!CollectionUtils.isEmpty(nodeState) || nodeState.containsValue(ClusterNodeState.Suspend)) {
            return;
        }
        if (shouldCatchUpWith()) {
            EventDispatcher.fire(ClusterLifecycle.AfterUnSuspect, nodeMap.get(id));
        }
    }

    private boolean shouldCatchUpWith() {
        try {
            // A cluster-wide lock named after this class makes the delete and the count below one
            // step across nodes.
            FineCollections.getInstance().getClient().getLock(ReplicatedPersistence.class.getName()).lock();
            // This node's own suspect record is removed first, so the count covers only other
            // nodes' suspicions.
            getStateHubService().delete(ClusterBridge.getView().getCurrentId());
            // 判断有多少suspect
            return CollectionUtils.isEmpty(getStateHubService().getAlias("clusterError"));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        } finally {
            FineCollections.getInstance().getClient().getLock(ReplicatedPersistence.class.getName()).unlock();
        }
        // Reached only after an exception, in which case AfterUnSuspect is not fired.
        return false;
    }

    private StateHubService getStateHubService() {
        // The same service name is used by suspect and by shouldCatchUpWith, so both work on the
        // same records.
        return StateHubManager.applyForService("clusterCatchUpWithController");
    }

    public Map<String, ClusterNodeState> getNodeState() {
        // The live overlay map is returned, not a copy, so changes made by callers affect
        // processNodeState.
        return nodeState;
    }
}
