/*
 * Singleton that reads and writes two StateHub tables keyed by node id. The heartbeat table holds
 * BeatKeeperItem records under a shared alias, and the parameter table holds FineNodeItems
 * wrappers of each node. userBeat refreshes or creates a node's heartbeat record and also reports
 * the node as alive. keepNodeToStatusService stores the node, getNodeTraits and getNodeName read
 * it back, and delete removes a node from both tables. Every method except getRedisNodeBeat
 * catches and logs its exceptions, returning an empty array or empty string where a value is
 * expected.
 */
package com.fr.cluster.engine.member.beat;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.beat.alive.AliveNode;
import com.fr.cluster.engine.member.beat.alive.AliveNodeConstants;
import com.fr.cluster.engine.member.beat.alive.AliveNodeHelper;
import com.fr.cluster.engine.member.beat.assist.NodeBeatToRedisConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 *
 * 节点心跳表操作类
 *
 */
public class NodeBeatHelper {
    
    private static final NodeBeatHelper INSTANCE = new NodeBeatHelper();

    private NodeBeatHelper(){
    }

    public static NodeBeatHelper getInstance(){
        return INSTANCE;
    }

    /**
     * 取消心跳
     * @param nodeId 节点ID
     */
    public void delete(String nodeId){
        try {
            StateHubService nodeBeatTable = StateHubManager.applyForService(NodeBeatConstants.NODE_BEAT_TABLE);
            StateHubService statusTable = StateHubManager.applyForService(NodeBeatConstants.NODE_BEAT_PARA_TABLE);
            // If the heartbeat delete throws, the parameter-table delete is skipped too, but the
            // cancel message below is still logged.
            try {
                nodeBeatTable.delete(nodeId);
                statusTable.delete(nodeId);
            } catch (Exception e){
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            FineLoggerFactory.getLogger().info("[Cluster] node {} cancel heartbeat.", nodeId);
        } catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public void userBeat(ClusterNode currentNode){
        try{
            StateHubService nodeBeatTable = StateHubManager.applyForService(NodeBeatConstants.NODE_BEAT_TABLE);
            try {
                // A stored record is reused so its ttl is kept; only a missing record takes the
                // configured timeout.
                BeatKeeperItem beat = (BeatKeeperItem)nodeBeatTable.get(currentNode.getID());
                if(beat == null){
                    if(FineLoggerFactory.getLogger().isDebugEnabled()){
                        FineLoggerFactory.getLogger().debug("[Cluster] The first heartbeat for the node({}).", currentNode.getID());
                    }
                    beat = new BeatKeeperItem(currentNode.getID(), NodeBeatToRedisConfig.getInstance().getTimeout());
                }
                // Refreshes the timestamp of a reused record before it is written back.
                beat.beat();
                // Writing with the alias adds the key to the set that getRedisNodeBeat returns and
                // the expiry watcher scans.
                nodeBeatTable.put(currentNode.getID(), beat, NodeBeatConstants.NODE_BEAT_TABLE_ALIAS);
                // 节点存活信息
                AliveNodeHelper.beat(new AliveNode(currentNode.getID(), currentNode.getIP()), AliveNodeConstants.ALIVE_NODE_EXPIRE_TIME, TimeUnit.MILLISECONDS);
            } catch (Exception e){
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            // Logged even when the inner block failed, since those errors are already caught
            // above.
            if(FineLoggerFactory.getLogger().isDebugEnabled()){
                FineLoggerFactory.getLogger().debug("[Cluster] Node({})'s heart is beating", currentNode.getID());
            }
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 获取节点trait信息
     * @param node 节点
     * @return 节点trait信息
     */
    public NodeTrait[] getNodeTraits(ClusterNode node){
        try {
            StateHubService statusTable = StateHubManager.applyForService(NodeBeatConstants.NODE_BEAT_PARA_TABLE);
            try {
                FineNodeItems statusItems = (FineNodeItems)statusTable.get(node.getID());
                // With no stored entry, the node is saved now and its traits are read from a fresh
                // wrapper of the passed node.
                if(statusItems == null){
                    getInstance().keepNodeToStatusService(node);
                    statusItems = new FineNodeItems(node);
                }
                return statusItems.getTraits();
            } catch (Exception e){
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                // Both failure paths return an empty array rather than null.
                return new NodeTrait[]{};
            }
        } catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return new NodeTrait[]{};
        }
    }

    public String getNodeName(String nodId){
        try {
            StateHubService statusTable = StateHubManager.applyForService(NodeBeatConstants.NODE_BEAT_PARA_TABLE);
            try {
                FineNodeItems statusItems = (FineNodeItems) statusTable.get(nodId);
                if (statusItems == null) {
                    // An unknown id and a failure both give an empty string, so callers cannot
                    // tell them apart.
                    return "";
                }
                return statusItems.getNode().getName();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return "";
            }
        } catch (Exception ex){
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * 保存节点信息
     * @param node 节点
     */
    public void keepNodeToStatusService(ClusterNode node){
        try {
            StateHubService statusTable = StateHubManager.applyForService(NodeBeatConstants.NODE_BEAT_PARA_TABLE);
            try {
                // Stored without an alias, unlike the heartbeat records, so these entries never
                // appear in the alias key set.
                statusTable.put(node.getID(), new FineNodeItems(node));
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            if(FineLoggerFactory.getLogger().isDebugEnabled()){
                FineLoggerFactory.getLogger().debug("[Cluster] Keep node({}) to status service.", node.getID());
            }
        } catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Unlike the other methods, exceptions from the state service reach the caller.
     */
    public Set<String> getRedisNodeBeat() throws Exception{
        StateHubService stateFile = StateHubManager.applyForService(NodeBeatConstants.NODE_BEAT_TABLE);

        // Returns the ids of nodes whose heartbeat records were written with the shared alias.
        return stateFile.keysOfSameAlias(NodeBeatConstants.NODE_BEAT_TABLE_ALIAS);
    }

}
