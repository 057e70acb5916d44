/*
 * Supplies the single-node Redis backend of the state service when the configured type is "redis"
 * and the workspace is local. Every setting is read from RedisConfig: the StateStore gets the
 * table prefix and expiry interval, and the collections config gets the host, port, password,
 * database, connection limit and key prefix. The Redisson-based socket store factory is built from
 * the Redis Redisson mode. destroy releases the collections client and the StoreTemplate in the
 * same order as the cluster variant.
 */
package com.fr.store.fun.impl;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.redisson.RedisRedissonMode;
import com.fr.stable.fun.impl.AbstractStateServiceComponent;
import com.fr.store.Lock;
import com.fr.store.StateStore;
import com.fr.store.Store;
import com.fr.store.detector.Detector;
import com.fr.store.detector.impl.RedisDetector;
import com.fr.store.impl.StoreTemplate;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.store.impl.redis.RedisLock;
import com.fr.third.org.redisson.Redisson;
import com.fr.third.socketio.store.StoreFactory;
import com.fr.web.socketio.RedissonStoreFactoryAvatar;
import com.fr.workspace.WorkContext;

public class RedisStateServiceComponent extends AbstractStateServiceComponent {

    public static final String TYPE = "redis";

    @Override
    public boolean accept(String type) {
        // A remote workspace is rejected even for type "redis", so it falls through to the
        // standalone component.
        return TYPE.equals(type) && WorkContext.getCurrent().isLocal();
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Lock getLock() {
        return new RedisLock();

    }

    @Override
    public Store getStore() {
        // This is the non-cluster StateStore, but it takes the same prefix and interval settings
        // that the cluster store uses.
        return new StateStore(RedisConfig.getInstance().getTableNamePrefix(),RedisConfig.getInstance().getExpireStateRemoveInterval());
    }

    @Override
    public FineCollectionClient getCollectionsClient() {
        return new StoreCollectionsClient();
    }

    @Override
    public Detector getDetector() {
        return RedisDetector.getInstance();
    }

    @Override
    public StoreFactory getStoreFactory() {
        // A fresh Redisson client is created on every call rather than reused.
        return new RedissonStoreFactoryAvatar(Redisson.create(new RedisRedissonMode().applyConfig()));
    }

    @Override
    public CollectionsConfig getCollectionsConfig() {
        // The singleton is filled in place and returned, so repeated calls overwrite one shared
        // config instead of creating separate ones.
        RedisCollectionConfig collectionConfig = RedisCollectionConfig.getInstance();
        collectionConfig.setHost(RedisConfig.getInstance().getHost());
        collectionConfig.setPort(RedisConfig.getInstance().getPort());
        collectionConfig.setPassword(RedisConfig.getInstance().getPassword());
        collectionConfig.setMaxConnection(RedisConfig.getInstance().getMaxConnection());
        collectionConfig.setRedisEnable(true);
        // Unlike the cluster config, this mode carries a database index. The key prefix below
        // matches the store's table prefix.
        collectionConfig.setDatabase(RedisConfig.getInstance().getDatabase());
        collectionConfig.setKeyPrefix(RedisConfig.getInstance().getTableNamePrefix());
        return collectionConfig;
    }

    @Override
    public void init() {

    }

    @Override
    public void destroy() {
        // This tears down the client currently held by FineCollections and then closes the
        // StoreTemplate.
        FineCollections.getInstance().getClient().destroy();
        StoreTemplate.getInstance().close();
    }
}
