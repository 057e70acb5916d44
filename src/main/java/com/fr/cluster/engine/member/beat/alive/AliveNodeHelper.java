/*
 * Reads and writes alive-node records in the expirable store under the alive-node prefix, keyed by
 * node ID. A beat writes the node's record, prolong extends the lifetime of an existing record,
 * nodeLeft deletes it, and allAliveNodes returns every value still in the store.
 */
package com.fr.cluster.engine.member.beat.alive;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineExpirableItem;
import com.fr.log.FineLoggerFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AliveNodeHelper {

    /**
     * 节点心跳
     */
    public static void beat(AliveNode node, long expireTime, TimeUnit timeUnit) {
        // Overwrites any earlier record for this ID and resets its lifetime to the given span.
        getExpirableItem().set(node.getNodeId(), node, expireTime, timeUnit);
        FineLoggerFactory.getLogger().debug("[Cluster] AliveNode beats. NodeId: {}, Ip: {}, expireTime: {}.", node.getNodeId(), node.getIp(), expireTime);
    }

    public static void beat(AliveNode node) {
        // Passes no lifetime, so how long the record lasts depends on the store's own default.
        getExpirableItem().set(node.getNodeId(), node);
        FineLoggerFactory.getLogger().debug("[Cluster] AliveNode beats. NodeId: {}, Ip: {}.", node.getNodeId(), node.getIp());
    }

    public static void prolong(AliveNode node, long expireTime, TimeUnit timeUnit) {
        // Only the lifetime is extended; the stored node value is not rewritten.
        getExpirableItem().prolong(node.getNodeId(), expireTime, timeUnit);
        FineLoggerFactory.getLogger().debug("[Cluster] AliveNode prolong. NodeId: {}, Ip: {}, expireTime: {}.", node.getNodeId(), node.getIp(), expireTime);
    }

    /**
     * 获取所有的存活节点
     *
     * @return 全部节点
     */
    public static List<AliveNode> allAliveNodes() {
       // Returns only records that the store still holds.
       return getExpirableItem().getAllItemValues();
    }

    /**
     * 节点离开
     */
    public static void nodeLeft(String nodeId) {
        getExpirableItem().del(nodeId);
        FineLoggerFactory.getLogger().info("[Cluster] AliveNode left. NodeId: {}", nodeId);
    }

    private static FineExpirableItem<AliveNode> getExpirableItem() {
        // The item is looked up again on each call rather than cached.
        return FineCollections.getInstance().<AliveNode>getClient().getExpirableItem(AliveNodeConstants.ALIVE_NODE_PREFIX);
    }
}
