/*
 * Supplies the Redis cluster backend of the state service when the configured type is
 * "redis_cluster" and the current workspace is local. It hands out a cluster lock, a
 * StateClusterStore, a cluster collections client, the cluster detector singleton and a socket
 * store factory backed by Redisson. getCollectionsConfig copies the node addresses, one password
 * and the connection limit from RedisClusterConfig into the shared RedisClusterCollectionConfig
 * singleton. destroy shuts down the active collections client and then closes the StoreTemplate.
 * init does nothing.
 */
package com.fr.store.fun.impl;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.cluster.client.StoreClusterCollectionsClient;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.config.redis.RedisClusterCollectionConfig;
import com.fr.collections.config.redis.RedisClusterNode;
import com.fr.redisson.RedisClusterRedissonMode;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractStateServiceComponent;
import com.fr.store.Lock;
import com.fr.store.StateClusterStore;
import com.fr.store.Store;
import com.fr.store.detector.Detector;
import com.fr.store.detector.impl.RedisClusterDetector;
import com.fr.store.impl.StoreTemplate;
import com.fr.store.impl.redis.HostAndPort;
import com.fr.store.impl.redis.RedisClusterConfig;
import com.fr.store.impl.redis.RedisClusterLock;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.third.org.redisson.Redisson;
import com.fr.third.socketio.store.StoreFactory;
import com.fr.web.socketio.RedissonStoreFactoryAvatar;
import com.fr.workspace.WorkContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RedisClusterStateServiceComponent extends AbstractStateServiceComponent {
    private static final String TYPE = "redis_cluster";
    @Override
    public boolean accept(String type) {
        // Both conditions must hold, so a remote workspace is never served here even when the type
        // matches; StandaloneStateServiceComponent accepts that case instead.
        return TYPE.equals(type) && WorkContext.getCurrent().isLocal();
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Lock getLock() {
        return new RedisClusterLock();
    }

    @Override
    public Store getStore() {
        // The table prefix and the expiry removal interval come from RedisConfig, not
        // RedisClusterConfig, so the single-node and cluster modes share these two settings.
        return new StateClusterStore(RedisConfig.getInstance().getTableNamePrefix(), RedisConfig.getInstance().getExpireStateRemoveInterval());
    }

    @Override
    public FineCollectionClient getCollectionsClient() {
        return new StoreClusterCollectionsClient();
    }

    @Override
    public Detector getDetector() {
        return RedisClusterDetector.getInstance();
    }

    @Override
    public StoreFactory getStoreFactory() {
        // Each call builds a new Redisson client from the cluster Redisson mode's applied config.
        return new RedissonStoreFactoryAvatar(Redisson.create(new RedisClusterRedissonMode().applyConfig()));
    }

    @Override
    public CollectionsConfig getCollectionsConfig() {
        Collection<HostAndPort> nodes = RedisClusterConfig.getInstance().getNodes();
        List<RedisClusterNode> nodeList = new ArrayList<RedisClusterNode>();
        // If neither a node nor the cluster config supplies a password, this initial value is what
        // gets stored.
        String password = "";
        for (HostAndPort node : nodes) {
            RedisClusterNode clusterNode = new RedisClusterNode(node.getHost(), node.getPort());
            if (StringUtils.isNotEmpty(node.getPassword())){
                // A later node overwrites an earlier one, so the last node with a password wins.
                // For example, nodes with passwords "x", none and "y" yield "y".
                password = node.getPassword();
            }
            nodeList.add(clusterNode);
        }
        // A cluster-level password takes precedence over any per-node password found in the loop.
        if (StringUtils.isNotEmpty(RedisClusterConfig.getInstance().getPassword())){
            password = RedisClusterConfig.getInstance().getPassword();
        }
        // The returned object is a shared singleton that is changed in place, so each call
        // replaces the nodes and settings written by the previous call.
        RedisClusterCollectionConfig collectionConfig = RedisClusterCollectionConfig.getInstance();
        collectionConfig.setNodes(nodeList);
        collectionConfig.setPassword(password);
        collectionConfig.setMaxConnection(RedisClusterConfig.getInstance().getMaxConnection());
        collectionConfig.setRedisEnable(true);
        collectionConfig.setKeyPrefix(RedisConfig.getInstance().getTableNamePrefix());
        return collectionConfig;
    }

    @Override
    public void init() {

    }

    @Override
    public void destroy() {
        // The client that is shut down is the one FineCollections currently holds, not a new one
        // from getCollectionsClient.
        FineCollections.getInstance().getClient().destroy();
        StoreTemplate.getInstance().close();
    }
}
